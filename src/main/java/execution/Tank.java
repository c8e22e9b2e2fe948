package execution;

import gun.GunDecision;
import gun.GunSelector;
import gun.IGun;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.PrintStream;

import math.Maths;
import math.Vect2d;

import robocode.Bullet;
import robocode.robotinterfaces.IAdvancedEvents;
import robocode.robotinterfaces.IBasicEvents;
import robocode.robotinterfaces.IPaintEvents;
import robocode.robotinterfaces.IPaintRobot;
import robocode.robotinterfaces.ITeamEvents;
import robocode.robotinterfaces.ITeamRobot;
import robocode.robotinterfaces.peer.IBasicRobotPeer;
import robocode.robotinterfaces.peer.ITeamRobotPeer;
import robocode.util.Utils;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;
import sim.robot.Categories;
import sim.wave.SelfWave;

/**
 * The robot Robocode starts. Robocode makes a new one every round: setPeer builds and subscribes
 * the round's parts, and run plays the turns.
 */
public class Tank implements ITeamRobot, IPaintRobot, IPaintEvents, Runnable {
    private final MessageRouter _router = MessageRouter.getInstance();
    private ITeamRobotPeer _peer;
    private Sequencer _sequencer;
    private Painter _painter;
    private EventAdaptor _eventAdaptor;
    private TeamRouter _teamRouter;
    private GunSelector _gunSelector;

    // the shot aimed last turn, fired this turn when the gun is cool and on target
    private GunDecision _decision;
    // the wave of the bullet asked for last turn, which Robocode fires this turn
    private SelfWave _firedWave;
    private boolean _painting;
    private boolean _paintedThisTurn;

    @Override
    public void setPeer(IBasicRobotPeer peer) {
        _peer = (ITeamRobotPeer) peer;

        // The parts of the previous round are gone, and so are its robots and waves.
        _router.Clear();
        Data.Robots.Clear();
        Data.EnemyWaves.clear();
        Data.MyWaves.clear();

        _sequencer = new Sequencer();
        _painter = new Painter();
        _eventAdaptor = new EventAdaptor(_sequencer);
        _eventAdaptor.SetPeer(_peer);
        _teamRouter = new TeamRouter(_peer);
        _gunSelector = new GunSelector(_sequencer, _painter);

        // Battle before TeamRouter: on BattleStarted, TeamRouter turns the battle type to Team.
        for (INotifiable part : new INotifiable[] { Data.Battle, _teamRouter, new WaveListener(_painter), _gunSelector, new Categories() })
            part.Initialize();
    }

    @Override
    public void run() {
        while (true) {
            _eventAdaptor.Update();
            final long time = _peer.getTime();
            final Bot self = Data.Robots.Self;

            // From now on the wave's ring runs with its bullet.
            if (_firedWave != null) Data.MyWaves.add(_firedWave);

            // Robocode stopped calling onPaint: painting was switched off.
            if (_painting && !_paintedThisTurn) {
                _painting = false;
                _router.prepare(Message.Kind.PaintDisabled).at(time).send();
            }
            _paintedThisTurn = false;

            final GunDecision shot = Aim(self);
            Scan(self, time);

            final Bullet bullet = _sequencer.Execute(_peer);
            _firedWave = null;
            if (bullet != null) {
                shot.selectedAbsoluteHeading = bullet.getHeadingRadians();
                _firedWave = new SelfWave(bullet, (Point2D.Double) self.position.clone(), time + 1, shot);
                self.add(Stat.SHOTS_FIRED, 1);
            }
            _peer.execute();
        }
    }

    /**
     * Asks for the shot aimed last turn once the gun is cool and on target, then aims the gun for
     * the next one. Returns the shot asked for this turn, or null.
     */
    private GunDecision Aim(Bot self) {
        GunDecision shot = null;
        if (_decision != null && self.get(Stat.GUN_HEAT) == 0 && Utils.isNear(_sequencer.aim.remaining, 0)) {
            shot = _decision;
            _sequencer.fire(shot.bulletPower, shot.virtualRayColors().get(shot.selectedGunKey));
        }

        final Bot target = _gunSelector.GetTarget();
        _decision = target == null ? null : Decide(self, target);
        if (_decision != null)
            _sequencer.aim.set(Maths.normalRelativeAngle(_decision.selectedAbsoluteHeading - self.get(Stat.GUN_HEADING)));
        return shot;
    }

    private GunDecision Decide(Bot self, Bot target) {
        final GunDecision decision = new GunDecision();
        decision.targetName = target.Name;
        decision.bulletPower = _gunSelector.GetBulletPower(target);
        decision.selectedGunKey = _gunSelector.GunKey(_gunSelector.GetGun(target));

        // The shot leaves next turn, from where the robot will be then.
        final Point2D.Double next = new Point2D.Double(self.position.x + self.velocity.x, self.position.y + self.velocity.y);
        final double bearing = Math.atan2(target.position.x - next.x, target.position.y - next.y);

        for (IGun gun : _gunSelector.Guns()) {
            final String key = _gunSelector.GunKey(gun);
            final double heading = Maths.normalAbsoluteAngle(bearing + gun.GetDeltaBearing(self, next, _peer.getTime(), target, decision.bulletPower));
            decision.virtualBearings().put(key, Vect2d.fromHeading(heading));
            decision.virtualRayColors().put(key, gun.GetBulletColor());
            if (key.equals(decision.selectedGunKey)) decision.selectedAbsoluteHeading = heading;
        }
        return decision;
    }

    /**
     * The radar keeps turning. With one robot left and seen lately, it sweeps back and forth
     * across it, so it is scanned every turn; otherwise it spins.
     */
    private void Scan(Bot self, long time) {
        final Bot target = _gunSelector.GetTarget();
        if (_peer.getOthers() == 1 && target != null && time - target.LastUpdated < Data.Battle.LostTrackOfEnemyDuration)
            _sequencer.scan.set(2 * Maths.normalRelativeAngle(target.get(Stat.ABSOLUTE_BEARING) - self.get(Stat.RADAR_HEADING)));
        else
            _sequencer.scan.set(Double.POSITIVE_INFINITY);
    }

    // Robocode calls this each turn while painting is on for this robot.
    @Override
    public void onPaint(Graphics2D g) {
        if (!_painting) {
            _painting = true;
            _router.prepare(Message.Kind.PaintEnabled).at(_peer.getTime()).send();
        }
        _paintedThisTurn = true;
        _painter.Draw(g);
    }

    @Override public Runnable getRobotRunnable() { return this; }
    @Override public IBasicEvents getBasicEventListener() { return _eventAdaptor; }
    @Override public IAdvancedEvents getAdvancedEventListener() { return _eventAdaptor; }
    @Override public ITeamEvents getTeamEventListener() { return _teamRouter; }
    @Override public IPaintEvents getPaintEventListener() { return this; }
    @Override public void setOut(PrintStream out) { }
}
