package sim;

import execution.INotifiable;
import execution.Message;

import gun.GunSelector;

import java.awt.geom.Line2D;

import robocode.Rules;

/*
Contains information that is specific to this battle such as the battle field size
 */
public class Battle implements INotifiable {

	public enum BattleType {
		OneOnOne, Melee, Team
	}

	public BattleType Type;
	// battle field size
	public double BattleFieldWidth;
	public double BattleFieldHeight;
	public double MaxDistance;
	// robot size
	public final double RobotWidth = 36.0;
	public final double HalfRobotWidth = RobotWidth / 2.0;
	public final double MaxRobotWidth = Math.hypot(RobotWidth, RobotWidth);
	// gun-cooling = our gun-heat minus (gunCoolingRate * passed-turns)
	public int MaxBulletFlightTime;
	public int MaxBulletsInFlight;
	public double GunCoolingRate;
	public double InitialGunHeat;
	public double InitialCoolingDuration;
	public double MaxCoolingDuration;
	// bullet damage
	public final double MaxBulletDamage = Rules.getBulletDamage(Rules.MAX_BULLET_POWER);
	public final double MinBulletDamage = Rules.getBulletDamage(Rules.MIN_BULLET_POWER);

	// other battle data
	public int StartingEnemyCount;
	public int TotalRounds;
	public int CurrentRound;

	// our time data
	public long Time = 0; // current time within this round
	public long OverallTime = 0; // current time within simulation

	public final double LostTrackOfEnemyDuration = 10.0; // simulation time

	// walls
	public Line2D.Double LeftWall;
	public Line2D.Double BottomWall;
	public Line2D.Double RightWall;
	public Line2D.Double TopWall;
	public Line2D.Double LeftWallInner;
	public Line2D.Double BottomWallInner;
	public Line2D.Double RightWallInner;
	public Line2D.Double TopWallInner;

	@Override
	public void Initialize() {
		
		router.Subscribe(Message.Kind.BattleStarted, this::OnBattleStarted);
	}
	
	public void OnBattleStarted(Message message) {
		GunSelector.ResetBattleStats();
		
		BattleFieldHeight = message.getDouble("BattleFieldHeight");
		BattleFieldWidth = message.getDouble("BattleFieldWidth");
		GunCoolingRate = message.getDouble("GunCoolingRate");
		InitialGunHeat = message.getDouble("InitialGunHeat");
		StartingEnemyCount = message.getInt("StartingEnemyCount");
		TotalRounds = message.getInt("TotalRounds");

		// Robot centers stay half a width from each wall, so this is the center-to-center diagonal
		// between opposite corners. For an 800x600 field it is hypot(764, 564) ≈ 949.6.
		MaxDistance = Math.hypot(BattleFieldWidth - RobotWidth, BattleFieldHeight - RobotWidth);
		// Flight time of the slowest bullet (power 3, speed 11) across MaxDistance, plus one turn:
		// 949.6 / 11 ≈ 86.3, which rounds to 86, giving 87.
		MaxBulletFlightTime = (int) Math.round(MaxDistance / Rules.getBulletSpeed(Rules.MAX_BULLET_POWER)) + 1;
		// Turns before the first shot is possible. For example, 3.0 heat at 0.1 cooling gives 30
		// turns.
		InitialCoolingDuration = InitialGunHeat / GunCoolingRate;
		MaxCoolingDuration = Rules.getGunHeat(Rules.MAX_BULLET_POWER) / GunCoolingRate;
		MaxBulletsInFlight = CalculateStrictMaxBulletsInFlight(MaxDistance, GunCoolingRate);
		// Team is never chosen here; any count above one enemy counts as melee.
		Type = StartingEnemyCount > 1 ? BattleType.Melee : BattleType.OneOnOne;
		LeftWall = new Line2D.Double(0,0,0,BattleFieldHeight);
		RightWall = new Line2D.Double(BattleFieldWidth,0,BattleFieldWidth,BattleFieldHeight);
		BottomWall = new Line2D.Double(0,0,BattleFieldWidth,0);
		TopWall = new Line2D.Double(0,BattleFieldHeight,BattleFieldWidth,BattleFieldHeight); 
		
		// The inner walls are where a robot center can reach. The tiny extra keeps them just
		// inside that limit.
		double fudgeWidth = HalfRobotWidth + .00000000001; 		
		LeftWallInner = new Line2D.Double(fudgeWidth,0, fudgeWidth, BattleFieldHeight);
		RightWallInner = new Line2D.Double(BattleFieldWidth - fudgeWidth,0, BattleFieldWidth - fudgeWidth, BattleFieldHeight);
		BottomWallInner = new Line2D.Double(0,fudgeWidth,BattleFieldWidth,fudgeWidth);
		TopWallInner = new Line2D.Double(0,BattleFieldHeight - fudgeWidth, BattleFieldWidth,BattleFieldHeight - fudgeWidth); 
		
	}

	/**
	 * The result is the larger of the two power extremes, so it never undercounts either end.
	 */
	private int CalculateStrictMaxBulletsInFlight(double maxDistance, double gunCoolingRate) {
		if (gunCoolingRate <= 0)
		{
			System.out.println("WARNING: gun cooling rate is zero or negative, defaulting max bullets in flight to 6");
			return 6;
		}

		// Check both boundary bullet powers to get a shot-spacing-aware theoretical max.
		// Min power (0.1) has the fastest bullet and cheapest gun heat, producing the most shots and
		// overlapping bullets in flight. Max power (3.0) has fewer shots, so overlap is less intense.
		int minPowerBullets = CalculateBulletsInFlightForPower(Rules.MIN_BULLET_POWER, maxDistance, gunCoolingRate);
		int maxPowerBullets = CalculateBulletsInFlightForPower(Rules.MAX_BULLET_POWER, maxDistance, gunCoolingRate);
		return Math.max(minPowerBullets, maxPowerBullets);
	}

	private int CalculateBulletsInFlightForPower(double power, double maxDistance, double gunCoolingRate) {
		double bulletVelocity = Rules.getBulletSpeed(power);
		// +1 buffer accounts for discrete timing edge cases (bullet still in flight for one extra turn)
		int flightTurns = (int)Math.ceil(maxDistance / bulletVelocity) + 1;
		double gunHeat = Rules.getGunHeat(power);
		// The floor of 1 keeps the divisor nonzero when the cooling rate exceeds the gun heat.
		int refireTurns = Math.max(1, (int)Math.ceil(gunHeat / gunCoolingRate));
		// This counts shots spaced refireTurns apart that fit in flightTurns. At power 0.1 on
		// 949.6: speed 19.7 gives 49 + 1 = 50 turns, and heat 1.02 at 0.1 cooling gives 11 turns,
		// so 1 + 49 / 11 = 5.
		return 1 + (flightTurns - 1) / refireTurns;
	}
}
