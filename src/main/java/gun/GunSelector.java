/*
 * Chooses which of five aiming strategies to fire and sets bullet power, ranking the strategies by
 * hit counts held in static tables. Hits come in two ways: a DamagedEnemy message naming the gun
 * that fired, and a completed self wave, which credits each gun whose virtual ray hit that enemy.
 * GetGun takes the gun with strictly the most total hits and falls back to motion heuristics on a
 * tie, which includes the all-zero start. The tables are static, so they are shared by all
 * instances and last until ResetBattleStats clears them; the static initializer seeds them when
 * the class loads.
 */
package gun;

import execution.INotifiable;
import execution.Message;
import execution.Painter;
import execution.Sequencer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import robocode.Rules;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;
import sim.robot.Categories;
import sim.wave.SelfWave;

public class GunSelector implements INotifiable {
    public static final String HEAD_ON_KEY = "HeadOn";
    public static final String LINEAR_KEY = "Linear";
    public static final String CIRCULAR_KEY = "Circular";
    public static final String ORBITAL_KEY = "Orbital";
    public static final String RANDOM_KEY = "Random";

    /**
     * Both tables start each gun key at 0: totals from ResetBattleStats, and per-enemy maps when
     * an enemy's first hit is recorded.
     */
    private static final HashMap<String, Integer> _totalHits = new HashMap<>();
    private static final HashMap<String, HashMap<String, Integer>> _enemyHits = new HashMap<>();
    /**
     * -1 means the ranking has not picked a gun yet, so the first ranked pick prints no switch
     * message.
     */
    private static int lastUsedGunIndex = -1;

    private static final class GunEntry {
        public final String key;
        public final IGun gun;

        public GunEntry(String key, IGun gun) {
            this.key = key;
            this.gun = gun;
        }
    }

    private final GunEntry[] _guns;

    static {
        ResetBattleStats();
    }

    public GunSelector(Sequencer sequencer, Painter debug) {
        // The order matters: GetHeuristicGun and GunKey(int) address guns by index, with 0
        // head-on, 1 linear and 2 circular.
        _guns = new GunEntry[] {
                    new GunEntry(HEAD_ON_KEY, new HeadOnGun()),
                    new GunEntry(LINEAR_KEY, new LinearGun(sequencer, debug)),
                    new GunEntry(CIRCULAR_KEY, new CircularGun(sequencer, debug)),
                    new GunEntry(ORBITAL_KEY, new OrbitalGun()),
                    new GunEntry(RANDOM_KEY, new RandomGun()),
                };
    }

    public static void ResetBattleStats() {
        lastUsedGunIndex = -1;

        _totalHits.clear();
        _totalHits.put(HEAD_ON_KEY, 0);
        _totalHits.put(LINEAR_KEY, 0);
        _totalHits.put(CIRCULAR_KEY, 0);
        _totalHits.put(ORBITAL_KEY, 0);
        _totalHits.put(RANDOM_KEY, 0);

        _enemyHits.clear();
    }

    @Override
    public void Initialize() {
        router.Subscribe(Message.Kind.SelfWaveCompleted,    this::SelfWaveCompleted);
        router.Subscribe(Message.Kind.SelfWaveNeutralized,  this::SelfWaveNeutralized);
        router.Subscribe(Message.Kind.DamagedEnemy,         this::DamagedEnemy);
    }

    private void DamagedEnemy(Message message) {
        // gunKey lets us know which gun hit the enemy
        RecordHit(message.subject, message.getString("GunKey"));
    }

    private void SelfWaveNeutralized(Message message) {
        // Null is checked before the numeric comparison, because comparing a null Double with 0d
        // would throw NullPointerException during unboxing.
        Double damage = (Double) message.getObject("Damage");

        if(damage == null) {
            return;
        }

        if (damage <= 0d) {
            return;
        }

        SelfWave wave = (SelfWave) message.getObject("Wave");
        String enemyName = message.subject;

        if (wave == null || enemyName == null) {
            return;
        }

        // Processing for a successful hit.
        if (!wave.hasHitSector(enemyName)) {
            return;
        }

        // Nothing is counted in this handler; the only effect is a warning when a hit's bearing
        // falls outside the sector recorded for that enemy.
        if (!wave.hitSectorContainsBearing(enemyName)) {
            System.out.println("WARNING: self wave " + wave.identifier +
                               " hit " + enemyName +
                               " but bullet bearing does not fall within the hit sector for that enemy.");
            return;
        }
    }

    private void SelfWaveCompleted(Message message) {
        SelfWave wave = (SelfWave)message.getObject("Wave");
        // Credit every gun whose virtual ray hit this enemy.
        for(String gunKey : wave.getVirtualRayHits(message.subject)) {
            RecordHit(message.subject, gunKey);
        }
    }

    public static int TotalHits(String gunKey) {
        Integer count = _totalHits.get(gunKey);
        return count == null ? 0 : count.intValue();
    }

    public static Map<String, Integer> EnemyHits(String enemyName) {
        HashMap<String, Integer> counts = _enemyHits.get(enemyName);
        // Unknown enemies get an empty map, and known enemies get a read-only view of their
        // counts.
        return counts == null ? Collections.<String, Integer>emptyMap() : Collections.unmodifiableMap(counts);
    }

    private static void RecordHit(String enemyName, String gunKey) {
        // A null key is ignored; a null enemy name still counts toward the totals but not toward
        // any per-enemy table.
        if(gunKey == null) {
            return;
        }

        _totalHits.put(gunKey, TotalHits(gunKey) + 1);
        if(enemyName == null) {
            return;
        }

        HashMap<String, Integer> enemyCounts = _enemyHits.get(enemyName);
        if (enemyCounts == null) {
            enemyCounts = new HashMap<>();
            enemyCounts.put(HEAD_ON_KEY, 0);
            enemyCounts.put(LINEAR_KEY, 0);
            enemyCounts.put(CIRCULAR_KEY, 0);
            enemyCounts.put(ORBITAL_KEY, 0);
            enemyCounts.put(RANDOM_KEY, 0);
            _enemyHits.put(enemyName, enemyCounts);
        }

        Integer enemyCount = enemyCounts.get(gunKey);
        // A key outside the five seeded ones is still counted, starting from 0.
        enemyCounts.put(gunKey, (enemyCount == null ? 0 : enemyCount.intValue()) + 1);
    }

    public IGun[] Guns() {
        IGun[] guns = new IGun[_guns.length];
        for (int i = 0; i < _guns.length; i++) {
            guns[i] = _guns[i].gun;
        }
        return guns;
    }

    /**
     * Entries are matched by reference with ==, so only the exact instance built here returns a
     * key, and any other gun returns null.
     */
    public String GunKey(IGun gun) {
        for (GunEntry entry : _guns) {
            if (entry.gun == gun) {
                return entry.key;
            }
        }
        return null;
    }

    public String GunKey(int index) {
        // No range check is made, so an index outside 0..4 throws ArrayIndexOutOfBoundsException.
        return _guns[index].key;
    }

    public Bot GetTarget() {
        // Returns the first live enemy in Data.Robots.Enemies order, or null when none is alive.
        for(Bot enemy : Data.Robots.Enemies()) {
            if(enemy.is(Categories.Tags.Alive))
                return enemy;
        }
        return null;
    }

    public double GetBulletPower(Bot target) {
        double hitRate = target.get(Stat.SHOTS_PERCENT_LANDED);
        double distance = target.get(Stat.DISTANCE);
        if(target.is(Categories.Tags.Rammer)) {
            return Rules.MAX_BULLET_POWER;
        }

        // Higher my accuracy, stronger the bullets.
        double baseDamage = 1.0 + hitRate + Math.min(250, distance) / distance;

        // Energy below 100 counts as 100, so this factor never lowers power; energy 150 multiplies
        // it by 1.5.
        baseDamage *= Math.max(Data.Robots.Self.get(Stat.ENERGY), 100) / 100;

        return baseDamage;
    }

    public IGun GetGun(Bot target) {
        int bestIndex = -1;
        int bestHits = Integer.MIN_VALUE;
        boolean hasTie = false;

        // A tie is only flagged against the leader at that point in the scan: totals {3,5,5,0,0}
        // set hasTie at index 2 and use heuristics, but {5,5,7,0,0} clear it when 7 takes the
        // lead.
        for(int i = 0; i < _guns.length; i++) {
            int hits = TotalHits(_guns[i].key);
            if(hits > bestHits) {
                bestHits = hits;
                bestIndex = i;
                hasTie = false;
            } else if(hits == bestHits) {
                hasTie = true;
            }
        }

        // Use the gun with the most total hits; without a clear leader, fall back to heuristics.
        if(bestIndex < 0 || hasTie) {
            return GetHeuristicGun(target);
        }

        int previousGun = lastUsedGunIndex;
        lastUsedGunIndex = bestIndex;

        // The switch message prints only when the ranked pick changes from an earlier ranked pick;
        // heuristic picks leave lastUsedGunIndex as it was.
        if(previousGun != lastUsedGunIndex && previousGun >= 0) {
            System.out.println("UPDATE: switching to " + _guns[bestIndex].key + " gun.");
        }
        return _guns[bestIndex].gun;
    }

    /**
     * A target with almost no lateral motion gets head-on aim; one that keeps turning at a steady
     * rate while moving gets circular aim; anything else gets linear aim, so orbital and random
     * are chosen only through the hit ranking.
     */
    private IGun GetHeuristicGun(Bot target) {
        if(Math.abs(target.get(Stat.LATERAL_ACCELERATION)) < 0.01 &&
                Math.abs(target.get(Stat.LATERAL_VELOCITY)) < 0.01) {
            return _guns[0].gun;
        }

        if(Math.abs(target.get(Stat.HEADING_OMEGA)) > 0.0 &&
                Math.abs(target.get(Stat.HEADING_ALPHA)) < 0.01 &&
                Math.abs(target.get(Stat.VELOCITY)) > 0.0) {
            return _guns[2].gun;
        }

        return _guns[1].gun;
    }
}
