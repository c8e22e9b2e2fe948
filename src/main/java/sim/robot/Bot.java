/*
 * Holds one robot's live state: a stat map in which every Stat starts at 0.0, plus short circular
 * histories that are fed automatically as four of those stats are set. All writes go through set,
 * so add and the shot counters keep the histories and the landed ratio current. Identity checks go
 * through Categories by name, and the gun heat is seeded from Data.Battle when the bot is
 * constructed.
 */
package sim.robot;

import java.awt.geom.Point2D;
import java.util.EnumSet;
import java.util.HashMap;

import math.Vect2d;

import sim.Data;
import sim.Stat;

import util.Bounds;
import util.CircularArray;
import util.ColorX;

public final class Bot {
	// references & identity
	public String Name;
	public long LastUpdated;

	// private runtime records (exposed via accessors)
	private final HashMap<Stat, Double> _stats;
	private final CircularArray _velocityLast5;
	private final CircularArray _lateralVelocityHistory;
	private final CircularArray _headingOmegaHistory;
	private final CircularArray _distanceHistory;

	public ColorX color;
	public Bounds HitBox; // sized to a robot
	// center of the bot
	public Point2D.Double position;
	public Vect2d heading;
	public Vect2d velocity;

	public Bot(String botName) {
		// initialize state
		Name = botName;
		color = ColorX.GetRobotColor(botName);
		position = new Point2D.Double(0, 0);
		HitBox = new Bounds(Data.Battle.RobotWidth, Data.Battle.RobotWidth);
		velocity = new Vect2d(0, 0);
		// These capacities (5, 3, 3, 4) limit how many past values each history keeps, and so how
		// far back getLag can reach.
		_velocityLast5 = new CircularArray(5);
		_lateralVelocityHistory = new CircularArray(3);
		_headingOmegaHistory = new CircularArray(3);
		_distanceHistory = new CircularArray(4);

		// initialize other data structures
		_stats = new HashMap<>();
		// Seeding every stat lets get and add work on any Stat without a null check.
		for (Stat stat : EnumSet.allOf(Stat.class)) {
			_stats.put(stat, 0.0);
		}

		// Subtracts the cooling already done this round, floored at zero: initial heat 3.0, rate
		// 0.1 and time 12 give 1.8, while time 40 gives 0.
		final double initialGunHeat = Math.max(0, Data.Battle.InitialGunHeat - (Data.Battle.GunCoolingRate * Data.Battle.Time));
		set(Stat.GUN_HEAT, initialGunHeat);
	}

	public Double get(Stat stat) {
		return _stats.get(stat);
	}

	public void set(Stat stat, double value) {
		_stats.put(stat, value);
		// Either shot counter recomputes the landed ratio, and the divisor floor of 1 keeps zero
		// shots at 0 rather than NaN: 3 landed of 12 fired gives 0.25.
		if (stat == Stat.VELOCITY) _velocityLast5.Add(value);
		else if (stat == Stat.LATERAL_VELOCITY) _lateralVelocityHistory.Add(value);
		else if (stat == Stat.HEADING_OMEGA) _headingOmegaHistory.Add(value);
		else if (stat == Stat.DISTANCE) _distanceHistory.Add(value);
		else if (stat == Stat.SHOTS_FIRED || stat == Stat.SHOTS_LANDED)
			_stats.put(Stat.SHOTS_PERCENT_LANDED, get(Stat.SHOTS_LANDED) / Math.max(1d, get(Stat.SHOTS_FIRED)));
	}

	// stats without a history fall back to their current value
	public double getLag(Stat stat, int stepsBack) {
		switch (stat) {
			case VELOCITY -> { return _velocityLast5.getAt(stepsBack); }
			case LATERAL_VELOCITY -> { return _lateralVelocityHistory.getAt(stepsBack);}
			case HEADING_OMEGA -> { return _headingOmegaHistory.getAt(stepsBack); }
			case DISTANCE -> { return _distanceHistory.getAt(stepsBack); }
			default -> { return get(stat); }
		}
	}

	/**
	 * Routed through set so that the history and ratio side effects also apply to increments.
	 */
	public void add(Stat stat, double value) {
		set(stat, get(stat) + value);
	}

	public double maximumEscapeAngle(double bulletVelocity) {
		final double lateralVelocity = get(Stat.LATERAL_VELOCITY);
		// The sign follows the lateral velocity; if it exceeds bulletVelocity in magnitude,
		// Math.asin returns NaN. For example, 8 and 11 give about 0.81 rad.
		return Math.asin(lateralVelocity / bulletVelocity);
	}

	public double velocityLast5() {
		double sum = 0.0;
		for (double velocity : _velocityLast5.All()) sum += velocity;
		// Always divides by 5, whatever All returns.
		return sum / 5.0;
	}

	public boolean isThreat() {
		// A dead or drained bot still counts as a threat while Data.EnemyWaves returns any wave
		// for it.
		return (!is(Categories.Tags.Dead) && get(Stat.ENERGY) > 0.1) || Data.EnemyWaves.byBotName(this).size() > 0;
	}

	public boolean is(Categories.Tags tag) {
		return Categories.has(Name, tag);
	}
}
