package sim.wave;

import java.awt.geom.Point2D;

import math.Vect2d;

import sim.robot.Bot;

/**
 * The wave of a shot an enemy fired, seen as a drop in its energy.
 */
public class EnemyWave extends Wave {
	public final Bot shooter;

	public EnemyWave(double bulletPower, Point2D.Double origin, Bot shooter, Vect2d bearing, long tick) {
		super(bulletPower, origin, shooter.Name, bearing, tick);
		this.shooter = shooter;
	}
}
