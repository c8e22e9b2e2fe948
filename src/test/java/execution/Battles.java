/*
 * Plays a battle through RobocodeEngine with itself as the listener: onTurnEnded fills the maps
 * from each turn's snapshot, onBattleCompleted stores the results, and the query methods read them
 * once play returns. Bullets are keyed by bullet id, and robots by robot index or name.
 */
package execution;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Plays a real battle through Robocode, with the robots of target/robots, and keeps what it
 * showed: each robot's printed lines, every bullet as first seen, its owner's energy then, the
 * bullets that hit, and how many turns each robot painted.
 */
final class Battles extends BattleAdaptor {
    static final String TANK = "execution.Tank";

    /**
     * Each turn appends that turn's output snapshot under the robot's name; output() gives "" for
     * a robot that never appeared.
     */
    final Map<String, StringBuilder> output = new HashMap<>();
    /**
     * Holds only the first snapshot of each bullet id, so power and heading are as seen on its
     * first turn.
     */
    final Map<Integer, IBulletSnapshot> bullets = new HashMap<>();
    /**
     * The owner's energy in the turn the bullet is first seen, which is after the shot was paid
     * for.
     */
    final Map<Integer, Double> ownerEnergy = new HashMap<>();
    /**
     * Later snapshots that name a victim overwrite earlier ones for the same id.
     */
    final Map<Integer, IBulletSnapshot> hits = new HashMap<>();
    final Map<Integer, String> names = new HashMap<>();
    final Map<String, Integer> paintedTurns = new HashMap<>();
    // shots of this robot that left straight at a teammate, with no enemy in that line
    int shotsAtTeammates;
    BattleResults[] results;

    static Battles play(int rounds, String robots) {
        final Battles battle = new Battles();
        final RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(battle);
        // With the wait flag true, runBattle returns only once the battle is over, so the maps and
        // results are complete before engine.close().
        engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), engine.getLocalRepository(robots)), true);
        engine.close();
        return battle;
    }

    String output(String robot) { return output.getOrDefault(robot, new StringBuilder()).toString(); }

    List<IBulletSnapshot> bulletsOf(String robot) {
        final List<IBulletSnapshot> fired = new ArrayList<>();
        // A prefix match, so "execution.Tank" also takes the numbered team members such as
        // "execution.Tank (1)".
        for (IBulletSnapshot bullet : bullets.values()) if (names.get(bullet.getOwnerIndex()).startsWith(robot)) fired.add(bullet);
        return fired;
    }

    BattleResults result(String robot) {
        for (BattleResults result : results) if (result.getTeamLeaderName().startsWith(robot)) return result;
        throw new AssertionError(robot + " is not in the results");
    }

    @Override
    public void onTurnEnded(TurnEndedEvent event) {
        final IRobotSnapshot[] robots = event.getTurnSnapshot().getRobots();
        for (IRobotSnapshot robot : robots) {
            names.put(robot.getRobotIndex(), robot.getName());
            output.computeIfAbsent(robot.getName(), name -> new StringBuilder()).append(robot.getOutputStreamSnapshot());
            try {
                // The method is looked up by reflection on the snapshot's runtime class, and any
                // reflective failure ends the battle with an IllegalStateException.
                if (robot.getClass().getMethod("getGraphicsCalls").invoke(robot) != null) paintedTurns.merge(robot.getName(), 1, Integer::sum);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (IBulletSnapshot bullet : event.getTurnSnapshot().getBullets()) {
            // putIfAbsent returns null only for a new id, so the energy and the aim check run once
            // per bullet.
            if (bullets.putIfAbsent(bullet.getBulletId(), bullet) == null) {
                ownerEnergy.put(bullet.getBulletId(), robots[bullet.getOwnerIndex()].getEnergy());
                if (AimedAtTeammate(bullet, robots)) shotsAtTeammates++;
            }
            if (bullet.getVictimIndex() >= 0) hits.put(bullet.getBulletId(), bullet);
        }
    }

    /**
     * True only if the owner is a Tank, at least one other live robot lies on the shot's line, and
     * every robot on that line is a Tank.
     */
    private static boolean AimedAtTeammate(IBulletSnapshot bullet, IRobotSnapshot[] robots) {
        final IRobotSnapshot owner = robots[bullet.getOwnerIndex()];
        boolean atTeammate = false;
        for (IRobotSnapshot robot : robots) {
            if (robot == owner || robot.getState() == RobotState.DEAD) continue;
            final double bearing = Math.atan2(robot.getX() - owner.getX(), robot.getY() - owner.getY());
            // A tolerance of 0.02 rad is about 4 units off the line at a distance of 200.
            if (Math.abs(Utils.normalRelativeAngle(bullet.getHeading() - bearing)) > 0.02) continue;
            // Any non-Tank on the line makes the shot count as aimed at an enemy, even if a
            // teammate is on the line too.
            if (!robot.getName().startsWith(TANK)) return false;
            atTeammate = owner.getName().startsWith(TANK);
        }
        return atTeammate;
    }

    @Override
    public void onBattleCompleted(BattleCompletedEvent event) { results = event.getIndexedResults(); }
}
