package execution;

import java.io.Serializable;
import java.util.HashMap;

import sim.robot.Bot;

/**
 * What one part tells the others, built with prepare(kind).at(time).about(bot).set(...).send().
 * The router is left out while the message is broadcast to teammates.
 */
public class Message implements Serializable {
    public enum Kind {
        Update, PreUpdate,
        BattleStarted, RoundStarted, RoundEnded, BattleEnded, Win,
        DiscoveredEnemy, ScannedEnemy, EnemyDestroyed,
        WallCollision, RobotCollision, BulletCollision, TookDamage, DamagedEnemy,
        EnemyWaveCreated, EnemyWaveIntersected, EnemyWaveCompleted, EnemyWaveNeutralized,
        SelfWaveIntersected, SelfWaveCompleted, SelfWaveNeutralized,
        PaintEnabled, PaintDisabled
    }

    public final Kind type;
    public long time;
    // the name of the robot the message is about
    public String subject;

    private final HashMap<String, Object> _values = new HashMap<>();
    private MessageRouter _router;

    public Message(Kind type, MessageRouter router) {
        this.type = type;
        _router = router;
    }

    public Message at(long time) {
        this.time = time;
        return this;
    }

    public Message about(Bot bot) { return about(bot.Name); }

    public Message about(String name) {
        subject = name;
        return this;
    }

    public Message set(String key, Object value) {
        _values.put(key, value);
        return this;
    }

    public void send() { _router.Send(this); }

    // A new message through the same router, sent while this one is being handled.
    public Message respondWith(Kind kind) { return _router.prepare(kind); }

    public void setRouter(MessageRouter router) { _router = router; }

    public Object getObject(String key) { return _values.get(key); }

    public String getString(String key) { return (String) _values.get(key); }

    // Numbers arrive boxed as Integer, Long or Double.
    public double getDouble(String key) { return ((Number) _values.get(key)).doubleValue(); }

    public int getInt(String key) { return ((Number) _values.get(key)).intValue(); }
}
