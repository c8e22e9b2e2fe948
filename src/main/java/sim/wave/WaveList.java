package sim.wave;

import java.util.ArrayList;

import robocode.Bullet;
import robocode.util.Utils;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;

/**
 * The waves in play, with the look-ups the bullet events need.
 */
public class WaveList<T extends Wave> extends ArrayList<T> {
	public SelfWave bySelfBullet(Bullet bullet) {
		for (T wave : this) {
			if (wave instanceof SelfWave selfWave && bullet.equals(selfWave.bullet)) return selfWave;
		}
		return null;
	}

	public EnemyWave byEnemyBullet(Bullet bullet) { return byBulletPosition(bullet); }

	public EnemyWave byEnemyBulletCollision(Bullet bullet) { return byBulletPosition(bullet); }

	/**
	 * The wave of the bullet's owner and power whose ring holds the bullet: the band it crossed
	 * this turn, give or take a turn for the order Robocode moves bullets in and for a shot seen a
	 * turn late. The nearest one wins.
	 */
	private EnemyWave byBulletPosition(Bullet bullet) {
		EnemyWave best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (T wave : this) {
			if (!(wave instanceof EnemyWave enemyWave) || !enemyWave.shooter.Name.equals(bullet.getName()) || !Utils.isNear(wave.bulletPower, bullet.getPower())) continue;

			// from the middle of the band
			final double distance = Math.abs(wave.getOuterEdgeDistance(bullet.getX(), bullet.getY()) + wave._bulletVelocity / 2);
			if (distance <= 1.5 * wave._bulletVelocity && distance < bestDistance) {
				best = enemyWave;
				bestDistance = distance;
			}
		}
		return best;
	}

	public ArrayList<T> byBotName(Bot bot) {
		final ArrayList<T> fired = new ArrayList<>();
		for (T wave : this) {
			if (wave.identifier.startsWith(bot.Name + "@")) fired.add(wave);
		}
		return fired;
	}

	/**
	 * Sets each enemy's HOSTILE_WAVE_COUNT to the own waves still on their way to it.
	 */
	public void Update() {
		for (Bot enemy : Data.Robots.Enemies()) {
			int count = 0;
			for (T wave : this) if (wave.hasHitSector(enemy.Name)) count++;
			enemy.set(Stat.HOSTILE_WAVE_COUNT, count);
		}
	}
}
