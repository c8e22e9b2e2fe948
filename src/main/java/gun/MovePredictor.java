/*
 * Base class for predicting a target's path one tick at a time: a subclass supplies the
 * single-tick Step, and the multi-step overloads repeat it on the same point, updating it in
 * place. A run stops early when the point leaves the field inset from the walls, or when the
 * optional predicate is met.
 */
package gun;

import java.awt.geom.Point2D;
import java.util.function.Predicate;

import sim.Data;

import util.WallSmoothing;

public abstract class MovePredictor {
    public abstract void Step(Point2D.Double predicted);

    public void Step(Point2D.Double start, int numSteps) {
        Step(start, numSteps, null);
    }

    public void Step(Point2D.Double pos, int numSteps, Predicate<Point2D.Double> shouldStop) {
        Point2D.Double previousPos = new Point2D.Double();
        // Half a bot's width, shrunk slightly.
        double halfBotWidthFudge = Data.Battle.HalfRobotWidth - 1E-11;

        for (int i = 0; i < numSteps; i++) {
            previousPos.setLocation(pos);
            Step(pos);

            if (!WallSmoothing.isInsideSafeField(pos, halfBotWidthFudge)) {
                // The step that left the field is smoothed from the previous point, and prediction
                // ends there.
                WallSmoothing.smoothPredictedStep(previousPos, pos);
                break;
            }

            if (shouldStop != null && shouldStop.test(pos)) {
                break;
            }
        }
    }
}
