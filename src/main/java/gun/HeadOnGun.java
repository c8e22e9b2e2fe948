/*
 * Gives a zero aim offset, so its shots go at the enemy's present position and are drawn red.
 */
package gun;

import java.awt.Color;
import java.awt.geom.Point2D;

import sim.robot.Bot;

/**
 * Aims at where the enemy is now.
 */
public class HeadOnGun implements IGun {
    @Override
    public double GetDeltaBearing(Bot self, Point2D.Double nextPosition, long time, Bot enemy, double bulletPower) {
        // No lead, so the heading is the bearing from nextPosition to the enemy.
        return 0.0;
    }

    @Override
    public Color GetBulletColor() {
        return Color.RED;
    }
}
