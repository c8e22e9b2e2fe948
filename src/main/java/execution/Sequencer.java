package execution;

import java.awt.Color;

import robocode.Bullet;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * Collects what the parts ask of the body, gun and radar this turn, and hands it to the peer in
 * one go. Each command's remaining is written from the status by EventAdaptor.
 */
public class Sequencer {
    public static final class Command {
        public double remaining;
        private Double _request;

        public void set(double value) { _request = value; }
    }

    public final Command move = new Command();
    public final Command turn = new Command();
    public final Command aim = new Command();
    public final Command scan = new Command();

    private double _firePower;
    private Color _bulletColor;

    public void fire(double power, Color bulletColor) {
        _firePower = power;
        _bulletColor = bulletColor;
    }

    /**
     * Hands this turn's requests to the peer and forgets them. Returns the bullet fired, or null.
     */
    public Bullet Execute(IAdvancedRobotPeer peer) {
        if (move._request != null) peer.setMove(move._request);
        if (turn._request != null) peer.setTurnBody(turn._request);
        if (aim._request != null) peer.setTurnGun(aim._request);
        if (scan._request != null) peer.setTurnRadar(scan._request);
        move._request = turn._request = aim._request = scan._request = null;

        Bullet bullet = null;
        if (_firePower > 0) {
            peer.setBulletColor(_bulletColor);
            bullet = peer.setFire(_firePower);
        }
        _firePower = 0;
        return bullet;
    }
}
