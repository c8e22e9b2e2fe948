package sim.robot;

import execution.INotifiable;
import execution.Message;

import java.util.EnumSet;

import sim.Data;
import sim.Stat;
import sim.robot.Categories.Tags;

/**
 * Keeps one enemy's movement tag current from its scans and its collisions with the robot.
 */
public class MovementBehaviorMachine implements INotifiable {
	private enum State { Unknown, Moving, Stationary }

	private final String _name;
	private State _state = State.Unknown;
	private int _rams;

	public MovementBehaviorMachine(String name) {
		_name = name;
	}

	@Override
	public void Initialize() {
		router.Subscribe(Message.Kind.ScannedEnemy, this::ScannedEnemy);
		router.Subscribe(Message.Kind.RobotCollision, this::RobotCollision);
	}

	public void ReInitialize() {
		_state = State.Unknown;
		_rams = 0;
		Initialize();
	}

	private void ScannedEnemy(Message message) {
		if (!_name.equals(message.subject)) return;

		// Stationary while its last five scanned speeds are all zero, moving otherwise.
		final State next = Data.Robots.Enemy(_name).velocityLast5() == 0 ? State.Stationary : State.Moving;
		if (next == _state) return;

		_state = next;
		Categories.replace(_name, EnumSet.of(Tags.Moving, Tags.Stationary), next == State.Moving ? Tags.Moving : Tags.Stationary);
	}

	// A ram: it runs into the robot while closing in. A rammer comes back for a second one in the round.
	private void RobotCollision(Message message) {
		if (_name.equals(message.subject) && Data.Robots.Enemy(_name).get(Stat.APPROACH_VELOCITY) > 0 && ++_rams == 2)
			Categories.replace(_name, Tags.MovementTags(), Tags.Rammer);
	}
}
