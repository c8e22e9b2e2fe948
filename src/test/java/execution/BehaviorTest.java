package execution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import robocode.HitRobotEvent;

import sim.robot.Categories;
import sim.robot.Categories.Tags;

/**
 * The enemy tags, from Robocode's events through EventAdaptor, Categories and the behaviour
 * machines.
 */
class BehaviorTest {
    private static void assertTags(String name, EnumSet<Tags> present, EnumSet<Tags> absent) {
        for (Tags tag : present) assertTrue(Categories.has(name, tag), name + " lacks " + tag);
        for (Tags tag : absent) assertFalse(Categories.has(name, tag), name + " has " + tag);
    }

    @Test
    void scansAndShotsLikeTheSampleRobotsLeaveTheirTags() {
        final Harness robot = new Harness(5);
        robot.status(0, 400, 300);
        double fire = 100, crazy = 100;
        for (long time = 1; time <= 200; time++) {
            robot.status(time, 400, 300);
            // Fire sits and fires 1 whenever its gun is cool; Crazy drives about and fires now and then.
            if (time >= 31 && (time - 31) % 14 == 0) fire -= 1;
            if (time == 40 || time == 120) crazy -= 1;
            robot.scan(time, "sample.SittingDuck", 100, 0, 200, 0, 0);
            robot.scan(time, "sample.Fire", fire, Math.PI / 2, 200, 0, 0);
            robot.scan(time, "sample.RamFire", 100, Math.PI, 100, 0, time < 100 ? 0 : 8);
            robot.scan(time, "sample.Crazy", crazy, -Math.PI / 2, 200, time * 0.05, 8);
            robot.scan(time, "test.MicroDroid", 120, Math.PI / 4, 200, 0, 2);
            robot.events.Update();
        }

        assertTags("sample.SittingDuck", EnumSet.of(Tags.Enemy, Tags.Alive, Tags.Stationary, Tags.Mega), EnumSet.of(Tags.Firing, Tags.Droid, Tags.Rammer));
        assertTags("sample.Fire", EnumSet.of(Tags.Stationary, Tags.Firing), EnumSet.of(Tags.Moving));
        assertTags("sample.RamFire", EnumSet.of(Tags.Rammer, Tags.Moving), EnumSet.of(Tags.Stationary));
        assertTags("sample.Crazy", EnumSet.of(Tags.Moving, Tags.Firing), EnumSet.of(Tags.Stationary, Tags.Rammer));
        assertTags("test.MicroDroid", EnumSet.of(Tags.Droid, Tags.Micro), EnumSet.of(Tags.Mega, Tags.Leader));
    }

    @Test
    void theMachinesMoveBetweenTheirStates() {
        Harness robot = new Harness(1);
        robot.status(0, 400, 300);
        final String name = "test.Machines";
        final Map<Long, Double> energy = Map.of(400L, 99d, 415L, 98d);
        double now = 100;
        for (long time = 1; time <= 700; time++) {
            now = energy.getOrDefault(time, now);
            // Still until 350, then it drives at the robot and runs into it at 360 and 380.
            robot.turn(time, name, now, 0, 200, Math.PI, time < 350 ? 0 : 8);
            if (time == 360 || time == 380) robot.events.onHitRobot(Harness.at(time, new HitRobotEvent(name, 0, now, false)));

            // Its gun was cool from 30 and it never fired: delaying. The shot that ends the
            // silence is reactive, the next one firing, and a long silence after it stopped.
            if (time == 340) assertTags(name, EnumSet.of(Tags.Stationary, Tags.DelayedFiring), EnumSet.of(Tags.Moving, Tags.Firing));
            if (time == 370) assertTags(name, EnumSet.of(Tags.Moving), EnumSet.of(Tags.Stationary, Tags.Rammer));
            if (time == 390) assertTags(name, EnumSet.of(Tags.Moving, Tags.Rammer), EnumSet.of(Tags.Stationary));
            if (time == 405) assertTags(name, EnumSet.of(Tags.ReactiveFiring), EnumSet.of(Tags.DelayedFiring, Tags.Firing));
            if (time == 420) assertTags(name, EnumSet.of(Tags.Firing), EnumSet.of(Tags.ReactiveFiring));
        }
        assertTags(name, EnumSet.of(Tags.StoppedFiring), EnumSet.of(Tags.Firing));

        // A new round: the tags stay, the machines start over, and one ram is no longer enough.
        robot = new Harness(1);
        robot.status(0, 400, 300);
        robot.turn(1, "sample.RamFire", 100, 0, 200, 0, 0);
        robot.turn(2, "test.Bumper", 100, Math.PI, 200, 0, 8);
        robot.events.onHitRobot(Harness.at(2, new HitRobotEvent("test.Bumper", 0, 100, false)));
        assertTags("sample.RamFire", EnumSet.of(Tags.Stationary, Tags.Rammer), EnumSet.noneOf(Tags.class));
        assertTags("test.Bumper", EnumSet.of(Tags.Moving), EnumSet.of(Tags.Rammer));
        assertTags(name, EnumSet.of(Tags.Rammer, Tags.StoppedFiring, Tags.Alive), EnumSet.noneOf(Tags.class));
    }
}
