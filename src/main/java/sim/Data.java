package sim;

import java.util.Collection;
import java.util.LinkedHashMap;

import sim.robot.Bot;
import sim.robot.Categories;
import sim.wave.EnemyWave;
import sim.wave.SelfWave;
import sim.wave.WaveList;

/**
 * What the robot knows, kept in static fields so it lives through the whole battle. The robot
 * clears the robots and waves of a finished round before the next one starts.
 */
public final class Data {
	public static Battle Battle = new Battle();
	public static final WaveList<EnemyWave> EnemyWaves = new WaveList<>();
	public static final WaveList<SelfWave> MyWaves = new WaveList<>();

	private Data() { }

	public static final class Robots {
		public static Bot Self;
		private static final LinkedHashMap<String, Bot> _enemies = new LinkedHashMap<>();

		private Robots() { }

		public static boolean HasEnemy(String name) { return _enemies.containsKey(name); }

		// A teammate gets a Bot that is never listed, so it never becomes an enemy.
		public static Bot Enemy(String name) {
			return Categories.has(name, Categories.Tags.Ally) ? new Bot(name) : _enemies.computeIfAbsent(name, Bot::new);
		}

		public static Collection<Bot> Enemies() { return _enemies.values(); }

		public static void Ally(String name) { Categories.addAlly(name); }

		public static void Clear() { _enemies.clear(); }
	}
}
