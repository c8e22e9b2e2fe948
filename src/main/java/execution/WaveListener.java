/*
 * Advances the wave simulation each turn and reports wave contact through the message router.
 * PreUpdate steps every own and enemy wave once per elapsed tick, records the sector of each hit
 * box the band crosses, sends intersected and completed messages, and drops waves that have swept
 * past their targets. Update cools each live enemy's gun heat by the same kind of elapsed-tick
 * count, and each handler keeps its own last-seen time. Neutralized messages only change a wave's
 * status, and paint messages add this listener to the painter or remove it, which controls whether
 * Draw is called.
 */
package execution;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import math.Maths;

import sim.Data;
import sim.Stat;
import sim.robot.Bot;
import sim.robot.Categories;
import sim.wave.EnemyWave;
import sim.wave.SelfWave;
import sim.wave.Wave;

import util.Sector;
import util.WaveBandHitboxGeometry;

public class WaveListener implements INotifiable, IDrawable {
    private final Painter _painter;
    // A skipped turn sends no messages, so these times tell how many ticks have passed since.
    private long _lastUpdate;
    private long _lastPreUpdate;

    public WaveListener(Painter painter)
    {
        _painter = painter;
    }

    @Override public void Initialize() {
        router.Subscribe(Message.Kind.PreUpdate,           this::PreUpdate);
        router.Subscribe(Message.Kind.Update,              this::Update);
        router.Subscribe(Message.Kind.PaintEnabled,        this::OnPaintEnabled);
        router.Subscribe(Message.Kind.PaintDisabled,       this::OnPaintDisabled);
        router.Subscribe(Message.Kind.SelfWaveNeutralized, this::NeutralizeSelfWave);
        router.Subscribe(Message.Kind.EnemyWaveNeutralized, this::NeutralizeEnemyWave);
    }

    // Guns cool down every turn, regardless of whether a gun is fired.
    private void Update(Message message) {
        // The field starts at 0, so the first Update cools by the full message time; e.g. heat
        // 1.2, cooling rate 0.1 and 3 ticks gives 1.2 - 0.3 = 0.9, and Math.max keeps the result
        // from going below 0.
        final long ticks = message.time - _lastUpdate;
        _lastUpdate = message.time;
        for (Bot bot : Data.Robots.Enemies()) {
            // Dead enemies are skipped and keep their last heat value.
            if(!bot.is(Categories.Tags.Alive)) continue;
            double gunHeat = Math.max(0, bot.get(Stat.GUN_HEAT) - Data.Battle.GunCoolingRate * ticks);
            bot.set(Stat.GUN_HEAT, gunHeat);
        }
    }

    /**
     * Only the status changes; the wave stays in Data.MyWaves, and removal still depends on the
     * containment checks in PreUpdate.
     */
    private void NeutralizeSelfWave(Message message) {
        SelfWave wave = (SelfWave) message.getObject("Wave");
        wave.status = Wave.WaveKind.Neutralized;
    }

    private void NeutralizeEnemyWave(Message message) {
        EnemyWave wave = (EnemyWave) message.getObject("Wave");
        wave.status = Wave.WaveKind.Neutralized;
    }

    private void PreUpdate(Message message) {
        Bot self = Data.Robots.Self;
        final long ticks = message.time - _lastPreUpdate;
        _lastPreUpdate = message.time;
        // Make your move.
        ArrayList<SelfWave> myRemovable = new ArrayList<>();
        for (SelfWave wave : Data.MyWaves)
        {
            // One Update per elapsed tick lets the radius catch up after a skipped turn; when
            // ticks is 0 the wave does not move, but the checks below still run.
            for (long tick = 0; tick < ticks; tick++) wave.Update();
            // Every enemy is tested here, dead or alive, unlike allEnemiesContained, which skips
            // dead ones.
            for(Bot enemy : Data.Robots.Enemies())
            {
                // A sector is added on every turn the band overlaps the box, so the recorded hit
                // sector can build up over several turns.
                if(wave.intersects(enemy.HitBox))
                {
                    Sector hitSector = getIntersectionHitSector(wave, enemy);
                    wave.accumulateHitSector(enemy.Name, hitSector);
                    message.respondWith(Message.Kind.SelfWaveIntersected)
                           .about(enemy)
                           .at(message.time)
                           .set("Wave", wave)
                           .set("HitSector", hitSector)
                           .send();
                }

                // Completion needs the whole hit box inside the wave and at least one recorded
                // sector; the message is sent before promoteToShadow, so handlers see the wave
                // before it is promoted.
                if(wave.contains(enemy.HitBox) && wave.hasHitSector(enemy.Name))
                {
                    message.respondWith(Message.Kind.SelfWaveCompleted).about(enemy)
                        .at(message.time)
                        .set("Wave", wave)
                        .send();
                    wave.promoteToShadow(enemy.Name);
                }
            }

            // Waves are collected and removed after the loop instead of being removed while
            // Data.MyWaves is being iterated.
            if(allEnemiesContained(wave))
            {
                myRemovable.add(wave);
            }
        }

        Data.MyWaves.removeAll(myRemovable);
        // This runs after the removal, so it works only on the waves that are left.
        Data.MyWaves.Update();

        // Enemy's move.
        ArrayList<EnemyWave> enemyRemovable = new ArrayList<>();
        for (EnemyWave wave : Data.EnemyWaves)
        {
            for (long tick = 0; tick < ticks; tick++) wave.Update();
            if(wave.intersects(self.HitBox))
            {
                Sector hitSector = getIntersectionHitSector(wave, self);
                wave.accumulateHitSector(self.Name, hitSector);
                message.respondWith(Message.Kind.EnemyWaveIntersected).about(self)
                    .at(message.time)
                    .set("Wave", wave)
                    .set("HitSector", hitSector)
                    .send();
            }

            if(wave.contains(self.HitBox) && wave.hasHitSector(self.Name))
            {
                message.respondWith(Message.Kind.EnemyWaveCompleted).about(self)
                    .at(message.time)
                    .set("Wave", wave)
                    .send();
                wave.promoteToShadow(self.Name);
            }
        }

        // A second pass drops an enemy wave only once it contains our hit box with no hit sector
        // held for us; a wave that still holds a sector stays in the list.
        for (EnemyWave wave : Data.EnemyWaves)
        {
            if(wave.contains(self.HitBox) && !wave.hasHitSector(self.Name))
            {
                enemyRemovable.add(wave);
            }
        }

        for(EnemyWave wave : enemyRemovable)
        {
            Data.EnemyWaves.remove(wave);
        }
    }

    /**
     * Dead enemies are skipped, so they cannot keep a wave in the list; with no live enemies the
     * result is true and the wave is removed.
     */
    private boolean allEnemiesContained(SelfWave wave)
    {
        for(Bot enemy : Data.Robots.Enemies())
        {
            if(!enemy.is(Categories.Tags.Alive))
            {
                continue;
            }
            if(!wave.contains(enemy.HitBox))
            {
                return false;
            }
        }
        return true;
    }

    // Sector of the bot's hitbox covered by the wave's band, centred on the bearing from the wave origin to the bot.
    private Sector getIntersectionHitSector(Wave wave, Bot enemy)
    {
        Point2D.Double origin = wave.center;
        // atan2(dx, dy) measures the bearing clockwise from the y axis; e.g. an enemy 100 units
        // along x with dy 0 gives π/2, and normalAbsoluteAngle keeps the result non-negative.
        double centerBearing = Maths.normalAbsoluteAngle(
                                   Math.atan2(enemy.position.getX() - origin.getX(),
                                              enemy.position.getY() - origin.getY()));

        return WaveBandHitboxGeometry.getIntersectionSector(
                   origin,
                   enemy.HitBox,
                   wave.innerRadius(),
                   wave.outerRadius,
                   centerBearing
               );
    }

    private void OnPaintEnabled(Message message) {
        _painter.Register(this);
    }

    private void OnPaintDisabled(Message message) {
        _painter.UnRegister(this);
    }

    // The rest of the class is completely devoted to painting.
    @Override
    public void Draw(Graphics2D e) {
        // The painter's current colour is saved and restored, so drawing here does not change the
        // colour that later drawing starts with.
        Color previous = e.getColor();

        e.setColor(Data.Robots.Self.color);
        for(Wave wave : Data.MyWaves) {
            wave.Draw(e);
        }

        // Enemy waves take their shooter's colour, while every own wave above shares our robot's
        // colour.
        for(EnemyWave wave : Data.EnemyWaves) {
            e.setColor(wave.shooter.color);
            wave.Draw(e);
        }
        e.setColor(previous);
    }
}
