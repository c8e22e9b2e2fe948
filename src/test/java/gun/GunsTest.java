package gun;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import execution.Harness;
import execution.Message;
import execution.MessageRouter;
import execution.Painter;
import execution.Sequencer;

import java.awt.geom.Point2D;
import java.util.function.IntFunction;

import math.Maths;
import math.Vect2d;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import robocode.Rules;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;

/**
 * Each gun's aim against an enemy on a known path, and the selector's choice of gun.
 */
class GunsTest {
    private static final Point2D.Double FROM = new Point2D.Double(400, 300);
    private static final double POWER = 2;
    private Bot _enemy;

    @BeforeEach
    void battle() {
        new Harness(1).status(0, 400, 300);
        _enemy = Data.Robots.Enemy("test.Target");
    }

    private void place(double x, double y, double heading, double velocity) {
        _enemy.position.setLocation(x, y);
        _enemy.set(Stat.HEADING, heading);
        _enemy.set(Stat.VELOCITY, velocity);
        _enemy.velocity = Vect2d.multiply(Vect2d.fromHeading(heading), velocity);
    }

    /**
     * Whether the bullet, fired next turn from FROM on the gun's aim, meets the enemy's hitbox
     * while the enemy follows its path (its position a given number of turns from now).
     */
    private boolean hits(IGun gun, IntFunction<Point2D.Double> path) {
        final Point2D.Double now = path.apply(0);
        final double aim = Math.atan2(now.x - FROM.x, now.y - FROM.y) + gun.GetDeltaBearing(Data.Robots.Self, FROM, 1, _enemy, POWER);
        final double speed = Rules.getBulletSpeed(POWER);
        for (int flight = 1; flight < 100; flight++) {
            final Point2D.Double enemy = path.apply(flight + 1);
            if (Math.abs(FROM.x + Math.sin(aim) * speed * flight - enemy.x) <= 18 && Math.abs(FROM.y + Math.cos(aim) * speed * flight - enemy.y) <= 18) return true;
        }
        return false;
    }

    @Test
    void eachGunHitsTheEnemyOnThePathItPredicts() {
        // Straight east at full speed, 250 north of the robot.
        place(300, 550, Math.PI / 2, 8);
        final IntFunction<Point2D.Double> straight = turns -> new Point2D.Double(300 + 8 * turns, 550);
        assertTrue(hits(new LinearGun(null, null), straight));
        assertFalse(hits(new HeadOnGun(), straight));

        // Turning left 0.06 a turn: its turn rate is kept in [0, 2π).
        place(400, 500, Math.PI / 2, 8);
        _enemy.set(Stat.HEADING_OMEGA, Maths.normalAbsoluteAngle(-0.06));
        final IntFunction<Point2D.Double> circle = turns -> {
            final Point2D.Double position = new Point2D.Double(400, 500);
            for (int turn = 1; turn <= turns; turn++) position.setLocation(position.x + 8 * Math.sin(Math.PI / 2 - 0.06 * turn), position.y + 8 * Math.cos(Math.PI / 2 - 0.06 * turn));
            return position;
        };
        assertTrue(hits(new CircularGun(null, null), circle));
        assertFalse(hits(new LinearGun(null, null), circle));

        // Circling the robot clockwise at 250, 8 a turn sideways.
        place(400, 550, Math.PI / 2, 8);
        _enemy.set(Stat.LATERAL_VELOCITY, 8);
        final IntFunction<Point2D.Double> orbit = turns -> new Point2D.Double(400 + 250 * Math.sin(8d * turns / 250), 300 + 250 * Math.cos(8d * turns / 250));
        assertTrue(hits(new OrbitalGun(), orbit));
        assertFalse(hits(new HeadOnGun(), orbit));

        // Standing still.
        place(400, 550, 0, 0);
        assertTrue(hits(new HeadOnGun(), turns -> new Point2D.Double(400, 550)));
    }

    @Test
    void theSelectorUsesTheHeuristicWhileGunsTieAndTheLeaderAfter() {
        final GunSelector selector = new GunSelector(new Sequencer(), new Painter());
        final IGun[] guns = selector.Guns();
        assertSame(guns[0], selector.GetGun(_enemy));

        _enemy.set(Stat.LATERAL_VELOCITY, 5);
        assertSame(guns[1], selector.GetGun(_enemy));
        _enemy.set(Stat.VELOCITY, 8);
        _enemy.set(Stat.HEADING_OMEGA, 0.05);
        assertSame(guns[2], selector.GetGun(_enemy));

        // Real hits credited by gun key, through the router as EventAdaptor sends them.
        selector.Initialize();
        final MessageRouter router = MessageRouter.getInstance();
        router.prepare(Message.Kind.DamagedEnemy).about(_enemy).set("GunKey", GunSelector.ORBITAL_KEY).send();
        assertSame(guns[3], selector.GetGun(_enemy));
        router.prepare(Message.Kind.DamagedEnemy).about(_enemy).set("GunKey", GunSelector.RANDOM_KEY).send();
        assertSame(guns[2], selector.GetGun(_enemy));
        router.prepare(Message.Kind.DamagedEnemy).about(_enemy).set("GunKey", GunSelector.RANDOM_KEY).send();
        assertSame(guns[4], selector.GetGun(_enemy));
    }
}
