package sim.robot;

import execution.INotifiable;
import execution.Message;

import sim.Data;
import sim.Stat;
import sim.robot.Categories.Tags;

/**
 * Keeps one enemy's firing tag current from the shots seen as its waves, against the battle's
 * cooling figures. Its scans are the clock that tells a silence.
 */
public class FiringBehaviorMachine implements INotifiable {
	private final String _name;
	private Tags _state;
	private boolean _hasFired;
	// when its gun is cool again
	private double _readyAt = Data.Battle.InitialCoolingDuration;

	public FiringBehaviorMachine(String name) {
		_name = name;
	}

	@Override
	public void Initialize() {
		router.Subscribe(Message.Kind.EnemyWaveCreated, this::EnemyWaveCreated);
		router.Subscribe(Message.Kind.ScannedEnemy, this::ScannedEnemy);
	}

	public void ReInitialize() {
		_state = null;
		_hasFired = false;
		_readyAt = Data.Battle.InitialCoolingDuration;
		Initialize();
	}

	private void EnemyWaveCreated(Message message) {
		if (!_name.equals(message.subject)) return;

		// A shot that breaks a silence answers something: reactive. Any other shot: firing.
		Change(_state == Tags.DelayedFiring || _state == Tags.StoppedFiring ? Tags.ReactiveFiring : Tags.Firing);
		_hasFired = true;
		_readyAt = message.time + Data.Robots.Enemy(_name).get(Stat.GUN_HEAT) / Data.Battle.GunCoolingRate;
	}

	// A silence: its gun has stayed cool for longer than three bullet flights across the field.
	// Before its first shot it delays; after one it has stopped.
	private void ScannedEnemy(Message message) {
		if (_name.equals(message.subject) && message.time - _readyAt > 3 * Data.Battle.MaxBulletFlightTime)
			Change(_hasFired ? Tags.StoppedFiring : Tags.DelayedFiring);
	}

	private void Change(Tags tag) {
		_state = tag;
		Categories.replace(_name, Tags.FiringTags(), tag);
	}
}
