package execution;

import static execution.Battles.TANK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.Set;

import org.junit.jupiter.api.Test;

import robocode.control.snapshot.IBulletSnapshot;

/**
 * Real battles in Robocode, the robot loaded from its jar as Robocode loads it.
 */
class BattleTest {
    private static void assertNothingThrown(String output) {
        assertFalse(output.contains("Exception") || output.contains("Error"), output);
    }

    @Test
    void playsEveryRoundScanningAndFiringWithoutThrowing() {
        final Battles battle = Battles.play(3, TANK + ",sample.Crazy");

        assertEquals(3, battle.result(TANK).getFirsts() + battle.result(TANK).getSeconds());
        assertNothingThrown(battle.output(TANK));
        // It fires only at what its radar has found.
        assertFalse(battle.bulletsOf(TANK).isEmpty());
    }

    @Test
    void aimsAndFiresInTheGunsColoursAndBeatsASittingDuck() {
        final Battles battle = Battles.play(3, TANK + ",sample.SittingDuck");

        assertEquals(3, battle.result(TANK).getFirsts());
        final Set<Integer> gunColours = Set.of(Color.RED.getRGB(), Color.YELLOW.getRGB(), Color.CYAN.getRGB(), Color.GREEN.getRGB(), Color.MAGENTA.getRGB());
        for (IBulletSnapshot bullet : battle.bulletsOf(TANK)) assertTrue(gunColours.contains(bullet.getColor()), Integer.toHexString(bullet.getColor()));
    }

    @Test
    void firesFullPowerAtARammerWhileItHasTheEnergy() {
        final Battles battle = Battles.play(2, TANK + ",sample.RamFire");

        assertFalse(battle.bulletsOf(TANK).isEmpty());
        for (IBulletSnapshot bullet : battle.bulletsOf(TANK)) {
            final double energyBefore = battle.ownerEnergy.get(bullet.getBulletId()) + bullet.getPower();
            if (energyBefore >= 3) assertEquals(3.0, bullet.getPower(), 1e-9);
        }
    }

    @Test
    void findsTheWaveOfEveryBulletInADuelWithFire() {
        final Battles battle = Battles.play(5, TANK + ",sample.Fire");

        final String output = battle.output(TANK);
        assertTrue(battle.hits.values().stream().anyMatch(hit -> battle.names.get(hit.getOwnerIndex()).equals("sample.Fire")), "Fire hit nothing");
        // A shot Fire fires in the turn it dies is never seen, as Fire is never scanned again: each
        // round counts until the kill.
        for (String round : output.split("Round \\d+ of")) assertFalse(round.split("Bonus for killing")[0].contains("couldn't find"), output);
        assertNothingThrown(output);
    }

    @Test
    void teammatesShareScansAndNeverTakeEachOtherForEnemies() {
        final Battles battle = Battles.play(3, "execution.Tanks,sample.Crazy,sample.SpinBot");

        final String output = battle.output(TANK + " (1)") + battle.output(TANK + " (2)");
        assertEquals(3, battle.result("execution.Tanks").getFirsts() + battle.result("execution.Tanks").getSeconds() + battle.result("execution.Tanks").getThirds());
        assertNothingThrown(output);
        // A scan sent back and forth between teammates floods them until they skip turns.
        assertTrue(output.split("skipped turn").length < 12, output);

        // Only by chance does a teammate stand where a shot aimed at an enemy leaves.
        assertTrue(battle.shotsAtTeammates * 20 < battle.bulletsOf(TANK).size(), battle.shotsAtTeammates + " of " + battle.bulletsOf(TANK).size());
    }

    @Test
    void paintsWithoutErrorWhenPaintingIsOn() {
        System.setProperty("PAINTING", "true");
        try {
            final Battles battle = Battles.play(1, TANK + ",sample.Fire");

            assertTrue(battle.paintedTurns.getOrDefault(TANK, 0) > 30, "painted turns: " + battle.paintedTurns);
            assertNothingThrown(battle.output(TANK));
        } finally {
            System.clearProperty("PAINTING");
        }
    }
}
