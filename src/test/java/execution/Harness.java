package execution;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.robocode.security.HiddenAccess;

import robocode.Event;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * The robot as Robocode joins it, on a peer that answers what the robot asks at the start of a
 * round: a Tank is made and given the peer, and Robocode's events are handed to its listeners.
 */
public final class Harness {
    final Tank tank = new Tank();
    public final EventAdaptor events;
    final List<Serializable> broadcasts = new ArrayList<>();
    private final Map<String, Object> _answers = new HashMap<>();

    static {
        HiddenAccess.init();
    }

    public Harness(int others, String... teammates) {
        _answers.put("getName", "execution.Tank");
        _answers.put("getRoundNum", 0);
        _answers.put("getNumRounds", 10);
        _answers.put("getOthers", others);
        _answers.put("getBattleFieldWidth", 800d);
        _answers.put("getBattleFieldHeight", 600d);
        _answers.put("getGunCoolingRate", 0.1);
        _answers.put("getGunHeat", 3d);
        _answers.put("getTeammates", teammates.length == 0 ? null : teammates);
        _answers.put("getTime", 0L);
        tank.setPeer((ITeamRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITeamRobotPeer.class }, (proxy, method, args) -> {
            if (method.getName().equals("broadcastMessage")) broadcasts.add((Serializable) args[0]);
            return _answers.get(method.getName());
        }));
        events = (EventAdaptor) tank.getBasicEventListener();
    }

    public static <T extends Event> T at(long time, T event) {
        event.setTime(time);
        return event;
    }

    /** The status of a robot standing still at (x, y), facing north. */
    public void status(long time, double x, double y) {
        _answers.put("getTime", time);
        events.onStatus(at(time, new StatusEvent(HiddenAccess.createStatus(100, x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 10, time))));
    }

    public void scan(long time, String name, double energy, double bearing, double distance, double heading, double velocity) {
        events.onScannedRobot(at(time, new ScannedRobotEvent(name, energy, bearing, distance, heading, velocity, false)));
    }

    /** A turn from status to the run loop's update, with the robot at (400, 300) and one scan. */
    public void turn(long time, String name, double energy, double bearing, double distance, double heading, double velocity) {
        status(time, 400, 300);
        scan(time, name, energy, bearing, distance, heading, velocity);
        events.Update();
    }
}
