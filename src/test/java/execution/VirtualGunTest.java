package execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gun.GunDecision;
import gun.GunSelector;

import java.awt.Color;
import java.awt.geom.Point2D;

import math.Vect2d;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;

import sim.Data;
import sim.wave.SelfWave;

/**
 * An own wave carrying one virtual ray per gun, followed by WaveListener until it passes the
 * enemy, and scored by GunSelector.
 */
class VirtualGunTest {
    @Test
    void theGunsWhoseRaysFallOnTheEnemyAndTheGunThatHitAreCredited() {
        final Harness robot = new Harness(1);
        robot.status(0, 400, 300);
        robot.turn(1, "test.Scored", 100, 0, 200, 0, 0);

        final GunDecision decision = new GunDecision();
        decision.bulletPower = 2;
        decision.selectedGunKey = GunSelector.HEAD_ON_KEY;
        decision.targetName = "test.Scored";
        // Head-on and circular point at the enemy 200 north; linear well to its right.
        decision.virtualBearings().put(GunSelector.HEAD_ON_KEY, Vect2d.fromHeading(0));
        decision.virtualBearings().put(GunSelector.CIRCULAR_KEY, Vect2d.fromHeading(0.05));
        decision.virtualBearings().put(GunSelector.LINEAR_KEY, Vect2d.fromHeading(0.5));
        for (String key : decision.virtualBearings().keySet()) decision.virtualRayColors().put(key, Color.WHITE);
        final Bullet bullet = new Bullet(0, 400, 300, 2, "execution.Tank", null, true, 9);
        Data.MyWaves.add(new SelfWave(bullet, new Point2D.Double(400, 300), 1, decision));

        // Speed 14: the bullet reaches the enemy's edge, 182 away, at turn 14; the wave has passed it by 17.
        for (long time = 2; time <= 18; time++) {
            robot.turn(time, "test.Scored", time < 14 ? 100 : 84, 0, 200, 0, 0);
            if (time == 14) robot.events.onBulletHit(Harness.at(14, new BulletHitEvent("test.Scored", 84, new Bullet(0, 400, 496, 2, "execution.Tank", "test.Scored", false, 9))));
        }

        assertEquals(2, GunSelector.TotalHits(GunSelector.HEAD_ON_KEY));
        assertEquals(1, GunSelector.TotalHits(GunSelector.CIRCULAR_KEY));
        assertEquals(0, GunSelector.TotalHits(GunSelector.LINEAR_KEY));
        assertEquals(2, GunSelector.EnemyHits("test.Scored").get(GunSelector.HEAD_ON_KEY));
        assertEquals(1, Data.Robots.Self.get(sim.Stat.SHOTS_LANDED), 1e-9);
        assertTrue(Data.MyWaves.isEmpty());

        final GunSelector selector = new GunSelector(new Sequencer(), new Painter());
        assertSame(selector.Guns()[0], selector.GetGun(Data.Robots.Enemy("test.Scored")));
    }
}
