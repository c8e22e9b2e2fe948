package gun;

import execution.Painter;
import execution.Sequencer;

import java.awt.Color;
import java.awt.geom.Point2D;

import math.Maths;

import sim.Stat;
import sim.robot.Bot;

/**
 * Aims where the enemy will be if it keeps its velocity and turns by its turn rate each tick.
 */
public class CircularGun extends LinearGun {
    public CircularGun(Sequencer sequencer, Painter painter) {
        super(sequencer, painter);
    }

    // Robocode turns a robot before it moves it, so each tick turns first.
    @Override
    protected MovePredictor Predictor(Bot enemy) {
        final double velocity = enemy.get(Stat.VELOCITY);
        // HEADING_OMEGA is kept in [0, 2π); a left turn is brought back to a negative rate.
        final double turnRate = Maths.normalRelativeAngle(enemy.get(Stat.HEADING_OMEGA));
        final double[] heading = { enemy.get(Stat.HEADING) };
        return new MovePredictor() {
            @Override
            public void Step(Point2D.Double predicted) {
                heading[0] += turnRate;
                predicted.setLocation(predicted.x + Math.sin(heading[0]) * velocity, predicted.y + Math.cos(heading[0]) * velocity);
            }
        };
    }

    @Override
    public Color GetBulletColor() {
        return Color.CYAN;
    }
}
