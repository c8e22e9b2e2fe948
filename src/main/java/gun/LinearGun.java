package gun;

import execution.Painter;
import execution.Sequencer;

import java.awt.Color;
import java.awt.geom.Point2D;

import math.Maths;
import math.Vect2d;

import robocode.Rules;

import sim.Data;
import sim.robot.Bot;

/**
 * Aims where the enemy will be if it keeps its heading and velocity until the bullet reaches it.
 */
public class LinearGun implements IGun {
    public LinearGun(Sequencer sequencer, Painter painter) { }

    @Override
    public double GetDeltaBearing(Bot self, Point2D.Double nextPosition, long time, Bot enemy, double bulletPower) {
        final double bulletSpeed = Rules.getBulletSpeed(bulletPower);
        final Point2D.Double predicted = (Point2D.Double) enemy.position.clone();
        // The shot leaves next turn, so the bullet flies one tick less than the enemy moves.
        final int[] flightTicks = { -1 };

        Predictor(enemy).Step(predicted, Data.Battle.MaxBulletFlightTime + 1,
                              position -> ++flightTicks[0] * bulletSpeed >= nextPosition.distance(position));

        return Maths.normalRelativeAngle(Bearing(nextPosition, predicted) - Bearing(nextPosition, enemy.position));
    }

    // One tick of the enemy's motion: straight on.
    protected MovePredictor Predictor(Bot enemy) {
        final Vect2d velocity = enemy.velocity.copy();
        return new MovePredictor() {
            @Override
            public void Step(Point2D.Double predicted) {
                predicted.setLocation(predicted.x + velocity.x, predicted.y + velocity.y);
            }
        };
    }

    private static double Bearing(Point2D.Double from, Point2D.Double to) {
        return Math.atan2(to.x - from.x, to.y - from.y);
    }

    @Override
    public Color GetBulletColor() {
        return Color.YELLOW;
    }
}
