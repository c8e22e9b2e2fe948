/*
 * Tests that the wave lists match a Robocode bullet to the wave it came from. Enemy waves are
 * found by shooter name, bullet power and distance from the firing point; our own waves are found
 * by bullet id. All waves are added to the shared Data lists.
 */
package sim.wave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import execution.Harness;

import gun.GunDecision;

import java.awt.geom.Point2D;

import math.Vect2d;

import org.junit.jupiter.api.Test;

import robocode.Bullet;

import sim.Data;
import sim.robot.Bot;

class WaveListTest {
    @Test
    void eachBulletFindsItsOwnWave() {
        // The harness is set up before Data.Robots and the wave lists are used below.
        new Harness(1).status(0, 400, 300);
        final Bot shooter = Data.Robots.Enemy("test.Shooter");
        // Two shots of power 2 (speed 14), 14 turns apart, and one of power 1 from someone else.
        final EnemyWave older = new EnemyWave(2, new Point2D.Double(400, 600), shooter, new Vect2d(0, -1), 10);
        final EnemyWave newer = new EnemyWave(2, new Point2D.Double(400, 600), shooter, new Vect2d(0, -1), 24);
        final EnemyWave other = new EnemyWave(1, new Point2D.Double(400, 600), Data.Robots.Enemy("test.Other"), new Vect2d(0, -1), 24);
        Data.EnemyWaves.add(older);
        Data.EnemyWaves.add(newer);
        Data.EnemyWaves.add(other);
        // Ring radii after these updates: 21 steps of 14 for older and 7 for newer.
        for (int turn = 0; turn < 20; turn++) older.Update();
        for (int turn = 0; turn < 6; turn++) newer.Update();

        // Older has its ring at 294, newer at 98.
        assertSame(older, Data.EnemyWaves.byEnemyBullet(new Bullet(Math.PI, 400, 600 - 290, 2, "test.Shooter", null, true, 1)));
        // 100 is 2 beyond newer's ring of 98, so the collision lookup picks newer over older.
        assertSame(newer, Data.EnemyWaves.byEnemyBulletCollision(new Bullet(Math.PI, 400, 600 - 100, 2, "test.Shooter", null, true, 2)));
        // 200 is far from both rings, so no wave matches.
        assertNull(Data.EnemyWaves.byEnemyBullet(new Bullet(Math.PI, 400, 600 - 200, 2, "test.Shooter", null, true, 3)));
        // The distance fits older exactly, but power 3 does not match the power 2 wave.
        assertNull(Data.EnemyWaves.byEnemyBullet(new Bullet(Math.PI, 400, 600 - 294, 3, "test.Shooter", null, true, 4)));
        // Only the shooter's two waves count; the other robot's wave is left out.
        assertEquals(2, Data.EnemyWaves.byBotName(shooter).size());

        final Bullet fired = new Bullet(0, 400, 300, 2, "execution.Tank", null, true, 5);
        final GunDecision decision = new GunDecision();
        final SelfWave own = new SelfWave(fired, new Point2D.Double(400, 300), 30, decision);
        Data.MyWaves.add(own);
        // Robocode hands over a copy of the bullet with the same id.
        assertSame(own, Data.MyWaves.bySelfBullet(new Bullet(0, 400, 400, 2, "execution.Tank", "test.Shooter", false, 5)));
        // No wave holds bullet id 6.
        assertNull(Data.MyWaves.bySelfBullet(new Bullet(0, 400, 400, 2, "execution.Tank", "test.Shooter", false, 6)));
    }
}
