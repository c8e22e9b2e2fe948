package execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;
import sim.robot.Categories;
import sim.robot.Categories.Tags;
import sim.wave.EnemyWave;
import sim.wave.Wave;

/**
 * Robocode's events through the robot's own parts: EventAdaptor, the router and its subscribers.
 */
class RobotPathTest {
    private static List<Message> collect(Message.Kind kind) {
        final List<Message> messages = new ArrayList<>();
        MessageRouter.getInstance().Subscribe(kind, messages::add);
        return messages;
    }

    @Test
    void scansPlaceTheEnemyAndItsDiscoveryWallHitAndDeathAreTold() {
        final Harness robot = new Harness(1);
        final List<Message> discovered = collect(Message.Kind.DiscoveredEnemy);
        final List<Message> wallHits = collect(Message.Kind.WallCollision);
        robot.status(0, 400, 300);

        // Due east at 200, then driving into the east wall at full speed.
        robot.turn(1, "test.Tracked", 100, Math.PI / 2, 200, Math.PI / 2, 8);
        final Bot enemy = Data.Robots.Enemy("test.Tracked");
        assertEquals(600, enemy.position.x, 1e-9);
        assertEquals(300, enemy.position.y, 1e-9);
        assertEquals(-8, enemy.get(Stat.APPROACH_VELOCITY), 1e-9);

        robot.turn(2, "test.Tracked", 100, Math.PI / 2, 382, Math.PI / 2, 8);
        assertTrue(wallHits.isEmpty());
        robot.turn(3, "test.Tracked", 98, Math.PI / 2, 382, Math.PI / 2, 0);
        assertEquals(1, discovered.size());
        assertEquals("test.Tracked", wallHits.get(0).subject);

        robot.events.onRobotDeath(Harness.at(4, new RobotDeathEvent("test.Tracked")));
        assertTrue(Categories.has("test.Tracked", Tags.Dead));
        assertFalse(enemy.isThreat());
    }

    @Test
    void anEnergyDropInBulletRangeBecomesAWaveThatIsFollowedUntilItPasses() {
        final Harness robot = new Harness(1);
        final List<Message> created = collect(Message.Kind.EnemyWaveCreated);
        final List<Message> completed = collect(Message.Kind.EnemyWaveCompleted);
        robot.status(0, 400, 300);
        // An enemy 250 north; its gun is cool once the initial heat of 3 has gone, at 30, though
        // the robot skipped turns 10 to 12.
        for (long time = 1; time <= 30; time++) if (time < 10 || time > 12) robot.turn(time, "test.Shooter", 100, 0, 250, 0, 0);
        assertTrue(created.isEmpty());

        // We hit it for 4 (power 1) in the turn it does not fire: no wave.
        robot.status(31, 400, 300);
        robot.events.onBulletHit(Harness.at(31, new BulletHitEvent("test.Shooter", 96, new Bullet(0, 400, 530, 1, "execution.Tank", "test.Shooter", false, 1))));
        robot.scan(31, "test.Shooter", 96, 0, 250, 0, 0);
        robot.events.Update();
        assertTrue(created.isEmpty());

        // It fires 2 the next turn: seen, though the hit of the turn before took 4.
        robot.turn(32, "test.Shooter", 94, 0, 250, 0, 0);
        assertEquals(1, created.size());
        final EnemyWave wave = (EnemyWave) created.get(0).getObject("Wave");
        assertEquals(2, wave.bulletPower, 1e-9);
        assertEquals(550, wave.center.y, 1e-9);
        assertSame(wave, Data.EnemyWaves.byBotName(Data.Robots.Enemy("test.Shooter")).get(0));

        // Cooling down, a second drop is not a shot.
        robot.turn(33, "test.Shooter", 93, 0, 250, 0, 0);
        assertEquals(1, created.size());

        // Speed 14 from 250 away: it touches the robot at turn 48, and has passed it and is dropped
        // at 52, though turn 50 was skipped.
        for (long time = 34; time <= 52; time++) if (time != 50) robot.turn(time, "test.Shooter", 93, 0, 250, 0, 0);
        assertEquals(1, completed.size());
        assertTrue(Data.EnemyWaves.isEmpty());
    }

    @Test
    void aBulletThatHitsTheRobotFindsAndNeutralizesItsWave() {
        final Harness robot = new Harness(1);
        robot.status(0, 400, 300);
        for (long time = 1; time <= 30; time++) robot.turn(time, "test.Sniper", 100, 0, 250, 0, 0);
        // It fires 3 in the turn it runs into the robot, which costs it 0.6 more.
        robot.status(31, 400, 300);
        robot.events.onHitRobot(Harness.at(31, new HitRobotEvent("test.Sniper", 0, 96.4, false)));
        robot.scan(31, "test.Sniper", 96.4, 0, 250, 0, 0);
        robot.events.Update();
        final EnemyWave wave = Data.EnemyWaves.get(0);

        // Power 3 flies 11 a turn: fired at 31 from 250 away, it is 242 on, in the robot, at 52.
        for (long time = 32; time <= 52; time++) robot.turn(time, "test.Sniper", 96.4, 0, 250, 0, 0);
        robot.events.onHitByBullet(Harness.at(52, new HitByBulletEvent(0, new Bullet(Math.PI, 400, 550 - 242, 3, "test.Sniper", "execution.Tank", false, 7))));
        assertEquals(Wave.WaveKind.Neutralized, wave.status);
        assertEquals(1, Data.Robots.Enemy("test.Sniper").get(Stat.SHOTS_PERCENT_LANDED), 1e-9);
    }

    @Test
    void teammatesAreAlliesAndEachScanReachesThemOnce() {
        final Harness robot = new Harness(2, "execution.Tank (2)");
        robot.status(0, 400, 300);
        assertEquals(sim.Battle.BattleType.Team, Data.Battle.Type);

        robot.scan(1, "execution.Tank (2)", 100, 0, 200, 0, 0);
        assertFalse(Data.Robots.HasEnemy("execution.Tank (2)"));
        assertTrue(robot.broadcasts.isEmpty());

        robot.scan(1, "test.Shared", 100, Math.PI, 200, 0, 0);
        assertEquals(1, robot.broadcasts.size());
        final Message scan = (Message) robot.broadcasts.get(0);
        assertEquals("test.Shared", scan.subject);

        // A teammate's scan reaches the local parts and is not sent back.
        final List<Message> received = collect(Message.Kind.ScannedEnemy);
        robot.tank.getTeamEventListener().onMessageReceived(new MessageEvent("execution.Tank (2)", scan));
        assertEquals(1, received.size());
        assertEquals(1, robot.broadcasts.size());
    }

    @Test
    void aNewRoundStartsWithoutTheLastRoundsRobotsWavesOrSubscribers() {
        Harness robot = new Harness(1);
        robot.status(0, 400, 300);
        for (long time = 1; time <= 31; time++) robot.turn(time, "test.Stale", time < 31 ? 100 : 99, 0, 300, 0, 0);
        assertFalse(Data.EnemyWaves.isEmpty());

        robot = new Harness(1);
        assertTrue(Data.EnemyWaves.isEmpty());
        assertFalse(Data.Robots.HasEnemy("test.Stale"));
        assertNull(Data.Robots.Enemies().stream().findAny().orElse(null));
    }
}
