/*
 * Fires at a random angle within the span of bearings the target could reach before the bullet
 * arrives. For each lateral direction, it simulates the enemy driving at full speed perpendicular
 * to the firing line until a bullet could cover the distance. It then takes the bearing offsets of
 * a robot-sized box at that end point and merges the two branches into one window, from which
 * GetDeltaBearing draws a uniform value. The movement model is simplified and clamps the position
 * to the field.
 */
package gun;

import java.awt.Color;
import java.awt.geom.Point2D;

import math.Maths;

import robocode.Rules;
import robocode.util.Utils;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;

import util.Bounds;
import util.HitboxAngles;

public class RandomGun implements IGun {

    private static final class EscapeWindow {
        public final double minOffset;
        public final double maxOffset;

        private EscapeWindow(double minOffset, double maxOffset) {
            this.minOffset = minOffset;
            this.maxOffset = maxOffset;
        }
    }

    /**
     * A mutable copy of the enemy's position, heading and velocity, so the simulation never
     * changes the Bot itself.
     */
    private static final class SimState {
        double x;
        double y;
        double heading;
        double velocity;

        private SimState(Bot enemy) {
            this.x = enemy.position.getX();
            this.y = enemy.position.getY();
            this.heading = enemy.get(Stat.HEADING);
            this.velocity = enemy.get(Stat.VELOCITY);
        }
    }

    private static final double EPSILON = 1.0e-9;

    @Override
    public double GetDeltaBearing(Bot self, Point2D.Double nextPosition, long time, Bot enemy, double bulletPower) {
        // The bearing is taken from our next-tick position, which is also the firing point used
        // for every offset below.
        double firingAngle = Utils.normalAbsoluteAngle(Math.atan2(enemy.position.getX() - nextPosition.getX(),
                             enemy.position.getY() - nextPosition.getY()));

        EscapeWindow window = computeEscapeWindow(nextPosition, enemy, bulletPower, firingAngle);

        double span = window.maxOffset - window.minOffset;
        // An empty or non-finite window yields offset 0, i.e. aim straight at the current bearing.
        if(span <= EPSILON || !Double.isFinite(span)) {
            return 0.0;
        }

        return window.minOffset + Math.random() * span;
    }

    private EscapeWindow computeEscapeWindow(Point2D.Double firingPoint, Bot enemy, double bulletPower, double firingAngle) {
        double bulletSpeed = Rules.getBulletSpeed(bulletPower);

        EscapeWindow positive = simulateBranch(firingPoint, enemy, bulletSpeed, firingAngle, 1);
        EscapeWindow negative = simulateBranch(firingPoint, enemy, bulletSpeed, firingAngle, -1);

        // The union spans both branches; e.g. [-0.05, 0.20] and [-0.22, 0.04] merge to [-0.22,
        // 0.20].
        return new EscapeWindow(Math.min(positive.minOffset, negative.minOffset),
                                Math.max(positive.maxOffset, negative.maxOffset));
    }

    private EscapeWindow simulateBranch(Point2D.Double firingPoint,
                                        Bot enemy,
                                        double bulletSpeed,
                                        double firingAngle,
                                        int lateralSign) {
        SimState state = new SimState(enemy);

        double distance = firingPoint.distance(state.x, state.y);
        // A bullet that covers the distance within one tick uses the enemy's current position.
        if(bulletSpeed >= distance) {
            return getHitboxOffsetWindow(firingPoint, state.x, state.y, firingAngle);
        }

        // This caps the run; e.g. distance 400 at power 2 gives speed 14, ceil(400/14) = 29, plus
        // 160 makes 189 ticks, and EPSILON prevents division by zero.
        int maxTicks = Math.max(32, (int)Math.ceil(distance / Math.max(bulletSpeed, EPSILON)) + 160);
        for(int tick = 0; tick < maxTicks; tick++) {
            stepSimple(state, firingAngle, lateralSign);
            distance = firingPoint.distance(state.x, state.y);
            // After loop index tick the enemy has taken tick+1 steps, while the bullet is credited
            // with tick+2 ticks of travel; at speed 14, a distance within 28 after the first step
            // ends the run.
            if(((tick + 2) * bulletSpeed) >= distance) {
                break;
            }
        }

        return getHitboxOffsetWindow(firingPoint, state.x, state.y, firingAngle);
    }

    private void stepSimple(SimState state, double firingAngle, int lateralSign) {
        double tangentHeading = Utils.normalAbsoluteAngle(firingAngle + (lateralSign * (Math.PI / 2.0)));

        double forwardError = Math.abs(Utils.normalRelativeAngle(tangentHeading - state.heading));
        double backwardError = Math.abs(Utils.normalRelativeAngle(tangentHeading - Utils.normalAbsoluteAngle(state.heading + Math.PI)));

        // The enemy drives forward or in reverse, whichever needs less turning, and a tie goes
        // forward.
        int moveSign = forwardError <= backwardError ? 1 : -1;
        advanceTick(state, tangentHeading, moveSign);
    }

    private void advanceTick(SimState state, double tangentHeading, int moveSign) {
        double desiredHeading = (moveSign > 0) ? tangentHeading : Utils.normalAbsoluteAngle(tangentHeading + Math.PI);

        double maxTurn = Maths.maxTurnRate(state.velocity);
        double turn = Utils.normalRelativeAngle(desiredHeading - state.heading);
        turn = Math.max(-maxTurn, Math.min(maxTurn, turn));

        state.heading = Utils.normalAbsoluteAngle(state.heading + turn);

        double desiredVelocity = moveSign * Rules.MAX_VELOCITY;
        state.velocity = updateVelocityTowardTarget(state.velocity, desiredVelocity);

        state.x += Math.sin(state.heading) * state.velocity;
        state.y += Math.cos(state.heading) * state.velocity;

        constrainToBattleField(state);
    }

    /**
     * Moving against the target direction brakes, speeding up toward it accelerates, and anything
     * else brakes; e.g. -3 toward 8 goes to -1, then 1, then 2, and a zero velocity accelerates
     * straight toward the target's sign.
     */
    private double updateVelocityTowardTarget(double currentVelocity, double targetVelocity) {
        double nextVelocity = currentVelocity;
        double currentSign = Math.signum(currentVelocity);
        double targetSign = Math.signum(targetVelocity);

        if(currentSign != 0 && currentSign != targetSign) {
            nextVelocity -= currentSign * Rules.DECELERATION;
        } else if(Math.abs(targetVelocity) >= Math.abs(currentVelocity)) {
            nextVelocity += targetSign * Rules.ACCELERATION;
        } else {
            nextVelocity -= currentSign * Rules.DECELERATION;
        }

        nextVelocity = Math.max(-Rules.MAX_VELOCITY, Math.min(Rules.MAX_VELOCITY, nextVelocity));

        // A step that passes the target speed is cut back to the target speed exactly.
        if(Math.signum(nextVelocity) == targetSign && Math.abs(nextVelocity) > Math.abs(targetVelocity)) {
            nextVelocity = targetVelocity;
        }

        return nextVelocity;
    }

    private void constrainToBattleField(SimState state) {
        double half = Data.Battle.HalfRobotWidth;
        double maxX = Data.Battle.BattleFieldWidth - half;
        double maxY = Data.Battle.BattleFieldHeight - half;

        // Clamping is skipped when the field is narrower than one robot, since the lower and upper
        // limits would cross.
        if(maxX < half || maxY < half) {
            return;
        }

        state.x = Math.max(half, Math.min(maxX, state.x));
        state.y = Math.max(half, Math.min(maxY, state.y));
    }

    private EscapeWindow getHitboxOffsetWindow(Point2D.Double firingPoint, double enemyX, double enemyY, double firingAngle) {
        Point2D.Double enemyPoint = new Point2D.Double(enemyX, enemyY);
        Bounds hitBox = new Bounds(enemyPoint,
                                   Data.Battle.RobotWidth,
                                   Data.Battle.RobotWidth);

        HitboxAngles.BearingWindow window = HitboxAngles.fromBoundsCorners(firingPoint, hitBox, firingAngle);
        // With no samples this branch gives [0, 0], which pulls the merged window to include
        // offset 0.
        if(!window.hasSamples()) {
            return new EscapeWindow(0.0, 0.0);
        }

        return new EscapeWindow(window.minOffset(), window.maxOffset());
    }

    @Override
    public Color GetBulletColor() {
        return Color.MAGENTA;
    }
}
