/*
 * Turns Robocode engine callbacks into updates of the shared Data model and into typed messages
 * sent through the MessageRouter singleton. onStatus rebuilds Self at the start of a round,
 * refreshes own stats and the Sequencer's remaining amounts, then sends PreUpdate. onScannedRobot
 * derives an enemy's position and motion, writes relative stats in both directions and infers
 * enemy shots from unexplained energy drops. The bullet and collision handlers record damage and
 * hit bonuses in per-turn stats that the scan handler subtracts from that drop, and Update sends
 * its message before clearing those stats. SetPeer must be called before any handler that reads
 * the peer.
 */
package execution;

import java.awt.geom.Point2D;

import math.Maths;
import math.Vect2d;

import robocode.BattleEndedEvent;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.RobotStatus;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.StatusEvent;
import robocode.WinEvent;
import robocode.robotinterfaces.IAdvancedEvents;
import robocode.robotinterfaces.IBasicEvents3;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;
import robocode.util.Utils;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;
import sim.robot.Categories;
import sim.wave.EnemyWave;
import sim.wave.SelfWave;

public class EventAdaptor implements IBasicEvents3, IAdvancedEvents {
    /**
     * Stays null until SetPeer, so Update and onStatus throw if they run before it.
     */
    private IAdvancedRobotPeer _peer;

    private final MessageRouter _router = MessageRouter.getInstance();
    /**
     * Its move, turn, aim and scan remaining amounts are overwritten from each status event.
     */
    private final Sequencer _sequencer;

    public EventAdaptor(Sequencer sequencer) { _sequencer = sequencer; }
    public void SetPeer(IAdvancedRobotPeer peer) { _peer = peer; }

    /**
     * Stamps the Update message with the peer's time and only afterwards clears the per-turn
     * counters, so Update subscribers still see this turn's values.
     */
    public void Update() {
        final long time = _peer.getTime();

        _router
            .prepare(Message.Kind.Update)
            .at(time)
            .send();

        // The turn's scans have read them, so they start over for the next turn.
        for (Bot enemy : Data.Robots.Enemies()) {
            enemy.set(Stat.DAMAGE_RECEIVED_THIS_TURN, 0d);
            enemy.set(Stat.ENERGY_RETURNED_THIS_TURN, 0d);
        }
    }

    public void onStatus(StatusEvent e) {
        final long time = e.getTime();

        // OverallTime grows by the ticks since the previous status; at time 0 Time restarts, so
        // one tick is counted instead. Example: Time 10 followed by a status at 12 after a skipped
        // turn adds 2.
        if (time > 0)
            Data.Battle.OverallTime               += (time - Data.Battle.Time);
        else
            Data.Battle.OverallTime               += 1;

        Data.Battle.Time = time;

        // Time 0 marks the start of a round: Self is rebuilt so no stats carry over, and
        // BattleStarted goes out only in round 0 with the field and gun settings.
        if (time == 0) {
            Data.Robots.Self        = new Bot(_peer.getName());

            final int roundNum      = _peer.getRoundNum();

            if (roundNum == 0) _router
                .prepare(Message.Kind.BattleStarted)
                .set("BattleFieldHeight", _peer.getBattleFieldHeight())
                .set("BattleFieldWidth", _peer.getBattleFieldWidth())
                .set("GunCoolingRate", _peer.getGunCoolingRate())
                .set("InitialGunHeat", _peer.getGunHeat())
                .set("StartingEnemyCount", _peer.getOthers())
                .set("TotalRounds", _peer.getNumRounds())
                .send();

            // Lets the gun turn independently of the body and the radar independently of gun and
            // body, so one turn the Sequencer requests does not shift another.
            _peer.setAdjustGunForBodyTurn(true);
            _peer.setAdjustRadarForGunTurn(true);

            _peer.setAdjustRadarForBodyTurn(true);

            // Set before RoundStarted is sent so its subscribers read the new round.
            Data.Battle.CurrentRound              = roundNum;

            _router
                .prepare(Message.Kind.RoundStarted)
                .at(time)
                .set("OverallTime", Data.Battle.OverallTime)
                .set("Round", roundNum)
                .send();
        }

        // Past time 0 this is the Bot made at the round's start.
        final Bot self = Data.Robots.Self;
        final RobotStatus status = e.getStatus();
        final double myX = status.getX();
        final double myY = status.getY();
        final double myVelocity = status.getVelocity();
        final double myHeading = status.getHeadingRadians();

        self.set(Stat.GUN_HEAT,             status.getGunHeat());
        self.set(Stat.ENERGY,               status.getEnergy());
        self.position.setLocation(myX, myY);

        // UpdateHeadingStats reads the old HEADING before overwriting it, and UpdateVelocityStats
        // stores this vector as self.heading, which the scan handler later passes in for self's
        // relative stats.
        final Vect2d headingVector = Vect2d.fromHeading(myHeading);
        UpdateHeadingStats(self, myHeading, time);
        UpdateVelocityStats(self, myVelocity, headingVector);
        UpdatePositionalStats(self, myX, myY);

        // Tells the Sequencer how much of each queued move, body turn, gun turn and radar turn is
        // still outstanding.
        _sequencer.move.remaining             = status.getDistanceRemaining();
        _sequencer.turn.remaining             = status.getTurnRemainingRadians();
        _sequencer.aim.remaining              = status.getGunTurnRemainingRadians();
        _sequencer.scan.remaining             = status.getRadarTurnRemainingRadians();

        self.set(Stat.RADAR_HEADING,        status.getRadarHeadingRadians());
        self.set(Stat.GUN_HEADING,          status.getGunHeadingRadians());

        // Sent last, so PreUpdate subscribers see every own stat of this turn.
        _router
            .prepare(Message.Kind.PreUpdate)
            .at(time)
            .send();
    }

    /**
     * Order matters here: previous position, energy, velocity and acceleration are read before the
     * helpers overwrite them, and WALL_PROXIMITY is read only after UpdatePositionalStats has set
     * it for the new position.
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        final long time = e.getTime();
        final String name = e.getName();

        // Allies are dropped before any enemy Bot is looked up.
        if (Categories.has(name, Categories.Tags.Ally)) return;

        // Read before Enemy(name) and used at the end to send DiscoveredEnemy only for a name not
        // known before.
        final boolean hasEnemy = Data.Robots.HasEnemy(name);
        final Bot enemy = Data.Robots.Enemy(name);

        final Bot self = Data.Robots.Self;
        final double myX = self.position.getX();
        final double myY = self.position.getY();
        final double myHeading = self.get(Stat.HEADING);

        // Kept as the origin of any wave detected in this scan.
        final double previousX = enemy.position.getX();
        final double previousY = enemy.position.getY();

        final double bearing = e.getBearingRadians();
        // Robocode angles run clockwise from north, so the enemy's absolute bearing is own heading
        // plus relative bearing, normalized to [0, 2π).
        final double absoluteBearing = Maths.normalAbsoluteAngle(bearing + myHeading);
        final double heading = e.getHeadingRadians();
        final double distance = e.getDistance(); // exact distance to scanned robot
        final double previousEnergy = enemy.get(Stat.ENERGY);
        final double previousVelocity = enemy.get(Stat.VELOCITY);
        final double previousAcceleration = enemy.get(Stat.ACCELERATION);
        final double velocity = e.getVelocity();
        final double energy = e.getEnergy();
        double x, y;

        enemy.LastUpdated = time;

        enemy.set(Stat.BEARING, bearing);
        enemy.set(Stat.ENERGY, energy);

        // Example: from (100, 100), bearing π/2 (east) and distance 200 give (300, 100); the
        // result is then rounded and clamped to where a robot center can be.
        x = myX + (Math.sin(absoluteBearing) * distance);
        y = myY + (Math.cos(absoluteBearing) * distance);

        // keep the robot's center at least half a robot width away from the walls
        x = Math.min(Data.Battle.BattleFieldWidth - Data.Battle.HalfRobotWidth, Math.max(Maths.Round(x), Data.Battle.HalfRobotWidth));
        y = Math.min(Data.Battle.BattleFieldHeight - Data.Battle.HalfRobotWidth, Math.max(Maths.Round(y), Data.Battle.HalfRobotWidth));

        // Enemy Stats

        final Vect2d headingVector = Vect2d.fromHeading(heading);

        // UpdateRelativePositionalStats needs the enemy's new velocity vector and position, so it
        // runs after the other three.
        UpdateHeadingStats(enemy, heading, time);
        UpdateVelocityStats(enemy, velocity, headingVector);
        UpdatePositionalStats(enemy, x, y);
        // Writes onto the enemy its distance, bearing, wall and velocity stats as seen from self.
        UpdateRelativePositionalStats(self, enemy, x, y, absoluteBearing, heading, distance, headingVector);

        // Self stats relative to the enemy

        final double dX = myX - x;
        final double dY = myY - y;

        // atan2(dX, dY) is the absolute angle from enemy to self; minus the enemy's heading it
        // becomes self's bearing relative to the enemy. Example: enemy at (300, 100) heading 0,
        // self at (100, 100): angle -π/2, bearing -π/2, absolute bearing 3π/2.
        final double angle = Math.atan2(dX, dY);
        final double myBearing = Maths.normalRelativeAngle(angle - heading);

        self.set(Stat.BEARING, myBearing);
        final double myAbsoluteBearing = Maths.normalAbsoluteAngle(myBearing + heading);

        // Same helper in reverse, writing onto self the stats as the enemy would see them.
        UpdateRelativePositionalStats(enemy, self, myX, myY, myAbsoluteBearing, myHeading, distance, self.heading);

        // Detect enemy wall collisions and gun fire

        double wallHitDamage = 0d;
        // The enemy counts as having hit a wall when it touches one, was moving at speed 1 or
        // more, is now stopped and lost energy; the damage is estimated from the speed
        // Maths.Accelerate derives from its previous velocity and acceleration.
        double wallDistance = enemy.get(Stat.WALL_PROXIMITY);

        if (
            wallDistance == 0d &&
            Math.abs(previousVelocity) >= 1 &&
            velocity == 0d &&
            energy < previousEnergy
        ) {
            wallHitDamage = Rules.getWallHitDamage(Maths.Accelerate(previousVelocity, previousAcceleration));
            _router
                .prepare(Message.Kind.WallCollision)
                .at(time)
                .about(enemy)
                .send();
        }

        // Shots are inferred only while the tracked gun heat is at or below zero; a detected shot
        // sets it to the heat that bullet power causes.
        if (enemy.get(Stat.GUN_HEAT) <= 0d) {
            final double damageTaken     = enemy.get(Stat.DAMAGE_RECEIVED_THIS_TURN);
            final double damageReturned  = enemy.get(Stat.ENERGY_RETURNED_THIS_TURN);

            // The energy drop minus what is explained otherwise: bullet damage taken, the bonus
            // from hitting self, and wall damage. Example: energy 50 to 57 in a turn where it hit
            // self with a power 3 bullet (bonus 9) gives -7 + 9 = 2, a power 2 shot.
            double deltaE    = previousEnergy - energy;

            if (damageTaken > 0d)            deltaE    -= damageTaken;
            if (damageReturned > 0d)         deltaE    += damageReturned;
            if (wallHitDamage > 0d)          deltaE    -= wallHitDamage;

            // The result must round above zero and lie in the legal bullet power range, with
            // Utils.isNear allowing floating error at both ends.
            final boolean isFiringEnergyRange = (
                Maths.Round(deltaE) > 0d &&
                (deltaE <= Rules.MAX_BULLET_POWER || Utils.isNear(deltaE, Rules.MAX_BULLET_POWER)) &&
                (deltaE >= Rules.MIN_BULLET_POWER || Utils.isNear(deltaE, Rules.MIN_BULLET_POWER))
            );

            if (isFiringEnergyRange) {
                enemy.add(Stat.DAMAGE_INVESTED,       Rules.getBulletDamage(deltaE));
                enemy.add(Stat.ENERGY_INVESTED,       deltaE);
                enemy.add(Stat.SHOTS_FIRED,           1);

                enemy.set(Stat.GUN_HEAT,              Rules.getGunHeat(deltaE));

                // The bullet's direction is unknown, so the wave starts at the enemy's previous
                // position and points from the enemy toward self, the reverse of self's bearing to
                // it.
                final Point2D.Double enemyPos         = new Point2D.Double(previousX, previousY);
                final Vect2d bulletVector             = Vect2d.fromHeading(enemy.get(Stat.ABSOLUTE_BEARING));

                bulletVector.multiply(-1);

                final EnemyWave enemyWave             = new EnemyWave(deltaE, enemyPos, enemy, bulletVector, time);

                // Stored before EnemyWaveCreated is sent so subscribers can find it among the
                // waves.
                Data.EnemyWaves.add(enemyWave);

                _router
                    .prepare(Message.Kind.EnemyWaveCreated)
                    .at(time)
                    .about(enemy)
                    .set("Wave", enemyWave)
                    .send();
            }
        }

        // Stamped with Data.Battle.Time rather than the event time, and sent before ScannedEnemy.
        if (!hasEnemy) _router
            .prepare(Message.Kind.DiscoveredEnemy)
            .at(Data.Battle.Time)
            .about(enemy)
            .send();

        _router
            .prepare(Message.Kind.ScannedEnemy)
            .at(time)
            .about(enemy)
            .send();
    }

    /**
     * Records the hit on both sides: the enemy's this-turn damage, which the next scan removes
     * from its energy drop so the hit is not taken for a shot, and self's bullet hit bonus.
     * Example: power 3 deals 16 and returns 9.
     */
    public void onBulletHit(BulletHitEvent e) {
        final Bullet myBullet      = e.getBullet();

        final double bulletPower   = myBullet.getPower();
        final Bot enemy            = Data.Robots.Enemy(e.getName());
        final Bot self             = Data.Robots.Self;

        final double bulletDamage  = Rules.getBulletDamage(bulletPower);

        enemy.set(Stat.DAMAGE_RECEIVED_THIS_TURN,       bulletDamage);
        enemy.add(Stat.DAMAGE_RECEIVED,                 bulletDamage);
        self.add(Stat.ENERGY_RETURNED,                  Rules.getBulletHitBonus(bulletPower));
        self.add(Stat.SHOTS_LANDED,                     1);

        final SelfWave wave   = Data.MyWaves.bySelfBullet(myBullet);

        String gunKey         = null;

        // Without a matching wave GunKey stays null, but DamagedEnemy is still sent.
        if (wave != null) {
            gunKey            = wave.selectedGunKey;

            _router
                .prepare(Message.Kind.SelfWaveNeutralized)
                .about(enemy)
                .set("Wave", wave)
                .set("Damage", bulletDamage)
                .at(e.getTime())
                .send();
        } else System.out.println("WARNING: hit enemy but couldn't find own wave");

        _router
            .prepare(Message.Kind.DamagedEnemy)
            .at(e.getTime())
            .about(enemy)
            .set("GunKey", gunKey)
            .set("Damage", bulletDamage)
            .send();
    }

    // my bullet hit enemy bullet
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        final Bullet enemyBullet = e.getHitBullet();
        final long time = e.getTime();

        final Bot self = Data.Robots.Self;
        final Bot enemy = Data.Robots.Enemy(enemyBullet.getName());

        // Each side is credited with the damage the other's destroyed bullet would have dealt.
        enemy.add(Stat.DAMAGE_SHIELDED, Rules.getBulletDamage(e.getBullet().getPower()));
        self.add(Stat.DAMAGE_SHIELDED, Rules.getBulletDamage(enemyBullet.getPower()));

        final Bullet myBullet = e.getBullet();
        final double bulletDamage = Rules.getBulletDamage(myBullet.getPower());

        final SelfWave mySelfWave = Data.MyWaves.bySelfBullet(myBullet);

        if (mySelfWave != null)
            _router
                .prepare(Message.Kind.SelfWaveNeutralized)
                .about(enemy)
                .set("Wave", mySelfWave)
                .set("Damage", bulletDamage)
                .at(time)
                .send();
        else
            System.out.println("WARNING: hit enemy bullet but couldn't find own wave");

        // Matched by collision rather than by byEnemyBullet; BulletCollision is sent even if
        // either wave is missing.
        final EnemyWave enemyWave             = Data.EnemyWaves.byEnemyBulletCollision(enemyBullet);

        if (enemyWave != null)
            _router
                .prepare(Message.Kind.EnemyWaveNeutralized)
                .about(enemy)
                .at(time)
                .set("Wave", enemyWave)
                .send();
        else
            System.out.println("WARNING: hit enemy bullet but couldn't find enemy wave");

        _router
            .prepare(Message.Kind.BulletCollision)
            .at(e.getTime())
            .about(enemy)
            .set("MyBullet", myBullet)
            .set("EnemyBullet", enemyBullet)
            .send();
    }

    public void onHitByBullet(HitByBulletEvent e) {
        final Bullet enemyBullet  = e.getBullet();
        final Bot enemy           = Data.Robots.Enemy(e.getName());

        final double bulletPower  = enemyBullet.getPower();
        final double damage       = Rules.getBulletDamage(bulletPower);

        final Bot self = Data.Robots.Self;

        self.add(Stat.DAMAGE_RECEIVED, damage);
        enemy.add(Stat.ENERGY_RETURNED, Rules.getBulletHitBonus(bulletPower));
        // Lets the enemy's next scan add this bonus back into its energy drop, since the hit
        // raises its energy in the same turn it might fire.
        enemy.set(Stat.ENERGY_RETURNED_THIS_TURN, Rules.getBulletHitBonus(bulletPower));
        enemy.add(Stat.SHOTS_LANDED, 1);

        final EnemyWave enemyWave   = Data.EnemyWaves.byEnemyBullet(enemyBullet);

        if (enemyWave != null)
            _router
                .prepare(Message.Kind.EnemyWaveNeutralized)
                .about(enemy)
                .at(e.getTime())
                .set("Wave", enemyWave)
                .send();
        else
            System.out.println("WARNING: hit by bullet but couldn't find enemy wave");

        _router
            .prepare(Message.Kind.TookDamage)
            .at(e.getTime())
            .about(enemy)
            .set("Damage", damage)
            .send();
    }

    public void onRobotDeath(RobotDeathEvent e) {
        final String name = e.getName();

        // Names HasEnemy does not know are ignored, so only tracked enemies are zeroed and
        // reported.
        if (Data.Robots.HasEnemy(name)) {
            final Bot enemy = Data.Robots.Enemy(name);

            enemy.set(Stat.ENERGY, 0d);

            _router
                .prepare(Message.Kind.EnemyDestroyed)
                .at(e.getTime())
                .about(e.getName())
                .send();
        }
    }

    public void onWin(final WinEvent e) {
        _router
            .prepare(Message.Kind.Win)
            .at(e.getTime())
            .send();
    }

    public void onBattleEnded(final BattleEndedEvent event) {
        _router
            .prepare(Message.Kind.BattleEnded)
            .at(event.getTime())
            .set("Results", event.getResults())
            .send();
    }

    public void onRoundEnded(final RoundEndedEvent event) {
        _router
            .prepare(Message.Kind.RoundEnded)
            .at(event.getTime())
            .set("Round", event.getRound())
            .set("TotalTurns", event.getTotalTurns())
            .send();
    }

    public void onSkippedTurn(final SkippedTurnEvent e) { System.out.println("WARNING: Turn skipped at: " + e.getTime()); }

    public void onDeath(final DeathEvent e) { } // unused
    public void onBulletMissed(final BulletMissedEvent e) { } // unused
    /**
     * A ram costs both robots Rules.ROBOT_HIT_DAMAGE, added to both running totals.
     */
    public void onHitRobot(final HitRobotEvent e) {
        final Bot self = Data.Robots.Self;
        final Bot enemy = Data.Robots.Enemy(e.getName());

        self.add(Stat.DAMAGE_RECEIVED, Rules.ROBOT_HIT_DAMAGE);
        enemy.add(Stat.DAMAGE_RECEIVED, Rules.ROBOT_HIT_DAMAGE);
        // Taken out of its energy drop, like a bullet's damage, so a shot in the same turn is seen.
        enemy.add(Stat.DAMAGE_RECEIVED_THIS_TURN, Rules.ROBOT_HIT_DAMAGE);

        _router
            .prepare(Message.Kind.RobotCollision)
            .about(enemy)
            .at(e.getTime())
        .send();
    }
    /**
     * Self's own wall hit, sent without an about() target and at Data.Battle.Time, unlike the
     * enemy wall collision from onScannedRobot.
     */
    public void onHitWall(final HitWallEvent e) {
        _router
            .prepare(Message.Kind.WallCollision)
            .at(Data.Battle.Time)
            .send();
    }

    public void onCustomEvent(final CustomEvent event) { }

    /**
     * Writes onto otherBot, located at (x, y), stats seen from bot's position. Accelerations here
     * are the change since the previous call, so a gap between scans folds several turns into one
     * value.
     */
    private void UpdateRelativePositionalStats(final Bot bot, final Bot otherBot, final double x, final double y, final double absoluteBearing, final double heading, final double distance, final Vect2d headingVector) {
        final double myX = bot.position.getX();
        final double myY = bot.position.getY();

        otherBot.set(Stat.DISTANCE, distance);
        otherBot.set(Stat.ABSOLUTE_BEARING, absoluteBearing);
        otherBot.set(Stat.DELTA_ABSOLUTE_BEARING, Maths.normalRelativeAngle(heading - absoluteBearing));

        // Copied because it is negated for the rear wall below, and the passed vector is the one
        // stored as a bot's heading.
        Vect2d vector = headingVector.copy();
        Point2D.Double frontWallPoint = Maths.GetDirectionalWallIntersection(x, y, vector);
        double frontWallDistance = frontWallPoint.distance(x, y);
        otherBot.set(Stat.WALL_DISTANCE_FRONT, frontWallDistance);
        // The angle is atan of the wall distance over the shorter of the scan distance and the
        // observer's distance to that wall point.
        otherBot.set(Stat.WALL_DISTANCE_FRONT_THETA, Math.atan(frontWallDistance / Math.min(distance, frontWallPoint.distance(myX, myY))));

        vector.multiply(-1);
        Point2D.Double rearWallPoint = Maths.GetDirectionalWallIntersection(x, y, vector);
        double rearWallDistance = rearWallPoint.distance(x, y);
        otherBot.set(Stat.WALL_DISTANCE_REAR, rearWallDistance);
        otherBot.set(Stat.WALL_DISTANCE_REAR_THETA, Math.atan(rearWallDistance / Math.min(distance, rearWallPoint.distance(myX, myY))));

        // Lateral velocity

        final Vect2d relativeVector = Vect2d.fromPosition(bot.position, otherBot.position);
        relativeVector.unitize();

        final double lateralVelocity = -1 * relativeVector.cross(otherBot.velocity);
        final double previousLateralVelocity = otherBot.get(Stat.LATERAL_VELOCITY);
        final double lateralAcceleration = lateralVelocity - previousLateralVelocity;

        otherBot.set(Stat.LATERAL_VELOCITY, lateralVelocity);
        otherBot.set(Stat.LATERAL_ACCELERATION, lateralAcceleration);

        // Approach velocity

        final double approachVelocity = -relativeVector.dot(otherBot.velocity);
        final double previousApproachVelocity = otherBot.get(Stat.APPROACH_VELOCITY);
        final double approachAcceleration = approachVelocity - previousApproachVelocity;

        otherBot.set(Stat.APPROACH_VELOCITY, approachVelocity);
        otherBot.set(Stat.APPROACH_ACCELERATION, approachAcceleration);

        // Folds the bearing into [0, π) and picks the two opposite corners of the target's box
        // that lie across the line of sight: with h as HalfRobotWidth, a bearing below π/2 gives
        // xMod = -h and corners (x-h, y+h) and (x+h, y-h).
        final double xMod = ((absoluteBearing >= Math.PI ? absoluteBearing - Math.PI : absoluteBearing) < Math.PI / 2d ? -1 : 1) * Data.Battle.HalfRobotWidth;

        final double distanceA = Point2D.Double.distance(myX, myY, x + xMod, y + Data.Battle.HalfRobotWidth);
        final double distanceB = Point2D.Double.distance(myX, myY, x - xMod, y - Data.Battle.HalfRobotWidth);
        // The radar cross section is the angle MaxRobotWidth subtends at the nearer of those
        // corners.
        final double radarCrossSection = Math.atan(Data.Battle.MaxRobotWidth / Math.min(distanceA, distanceB));

        otherBot.set(Stat.RADAR_CROSS_SECTION, radarCrossSection);
    }

    private void UpdatePositionalStats(final Bot bot, final double x, final double y) {
        bot.position.setLocation(x, y);
        // moves the hitbox to the new position
        bot.HitBox.move(bot.position);

        // The nearest corner, chosen by which half of the field the point lies in and inset by
        // half a robot width, the closest a robot center can get. Example: on an 800 by 600 field
        // with h = 18, (100, 500) uses corner (18, 582).
        final double cornerX = x >= Data.Battle.BattleFieldWidth / 2d ? Data.Battle.BattleFieldWidth - Data.Battle.HalfRobotWidth : Data.Battle.HalfRobotWidth;
        final double cornerY = y >= Data.Battle.BattleFieldHeight / 2d ? Data.Battle.BattleFieldHeight - Data.Battle.HalfRobotWidth : Data.Battle.HalfRobotWidth;

        bot.set(Stat.CORNER_PROXIMITY, Point2D.Double.distance(x, y, cornerX, cornerY));

        final double wallX = (x >= Data.Battle.BattleFieldWidth / 2d ? Data.Battle.BattleFieldWidth - x : x);
        final double wallY = (y >= Data.Battle.BattleFieldHeight / 2d ? Data.Battle.BattleFieldHeight - y : y);

        // Distance to the nearest wall minus half a robot width, rounded, so 0 means the robot
        // touches a wall; the scan handler's wall-hit test depends on exactly 0.
        bot.set(Stat.WALL_PROXIMITY, Maths.Round(Math.min(wallX, wallY) - Data.Battle.HalfRobotWidth));
    }

    /**
     * Heading change since the previous call, normalized and then shifted into [0, 2π), so a small
     * left turn of -0.1 is stored as 2π - 0.1; the change of that change is handled the same way.
     */
    private void UpdateHeadingStats(final Bot bot, final double heading, final double time) {
        final double previousHeading = bot.get(Stat.HEADING);
        final double previousHeadingOmega = bot.get(Stat.HEADING_OMEGA);

        double headingOmega = Maths.normalRelativeAngle(heading - previousHeading);

        if (headingOmega < 0) headingOmega += 2d * Math.PI;

        double headingAlpha = Maths.normalRelativeAngle(headingOmega - previousHeadingOmega);

        if (headingAlpha < 0) headingAlpha += 2d * Math.PI;

        bot.set(Stat.HEADING, heading);
        bot.set(Stat.HEADING_OMEGA, headingOmega);
        bot.set(Stat.HEADING_ALPHA, headingAlpha);
    }

    /**
     * Example: previous velocity 6 and acceleration 1, new velocity 8 give acceleration 2 and jerk
     * 1. The velocity vector is the heading vector scaled by the signed speed, so moving backward
     * points it opposite the heading.
     */
    private void UpdateVelocityStats(final Bot bot, final double rawVelocity, final Vect2d heading) {
        final double previousVelocity = bot.get(Stat.VELOCITY);
        final double previousAcceleration = bot.get(Stat.ACCELERATION);

        final double acceleration = rawVelocity - previousVelocity;
        final double jerk = acceleration - previousAcceleration;

        bot.set(Stat.VELOCITY, rawVelocity);
        bot.set(Stat.ACCELERATION, acceleration);
        bot.set(Stat.JERK, jerk);

        bot.heading = heading;
        bot.velocity = Vect2d.multiply(heading, rawVelocity);

        bot.add(Stat.DISTANCE_TRAVELED, Math.abs(rawVelocity));
    }
}
