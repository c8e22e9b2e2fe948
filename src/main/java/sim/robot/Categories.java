/*
 * Keeps static, name-keyed tag sets plus one movement and one firing behaviour machine per enemy
 * name. These survive across rounds because Initialize reinitializes them rather than clearing
 * them. When a discovery message arrives, the name is registered and tagged from text patterns,
 * its machines are created once, and during the opening gun-cooling window extra tags are inferred
 * from its energy. A destruction message swaps that name's status group for Dead.
 */
package sim.robot;

import execution.INotifiable;
import execution.Message;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import sim.Data;
import sim.Stat;

public class Categories implements INotifiable {
	/**
	 * Static, so every instance and every round share the same per-name machines and tags.
	 */
	private static final Map<String, MovementBehaviorMachine> _movement = new HashMap<>();
	private static final Map<String, FiringBehaviorMachine> _firing = new HashMap<>();
	private static final Map<String, EnumSet<Tags>> _tagging = new HashMap<>();

	public enum Tags {
		// IFF
		Enemy, Ally,

		// species
		Droid, Leader, BorderSentry,

		// status
		Alive, Disabled, Dead,

		// movement
		Moving, Stationary, Rammer,

		// derived from the bot name
		WaveSurfer,
		Perceptual,
		AdvancedTargeting,
		MirrorMovement,
		Melee, Nano, Micro, Mini, Mega,

		// firing
		Firing, DelayedFiring, ReactiveFiring, StoppedFiring;

		public static EnumSet<Tags> IffTags() { return EnumSet.of(Enemy, Ally); }
		public static EnumSet<Tags> TypeTags() { return EnumSet.of(Droid, Leader, BorderSentry); }
		/**
		 * Status is treated as one exclusive group: Initialize and enemyDestroyed remove all three
		 * before adding one.
		 */
		public static EnumSet<Tags> StatusTags() { return EnumSet.of(Alive, Disabled, Dead); }
		public static EnumSet<Tags> MovementTags() { return EnumSet.of(Stationary, Rammer); }
		public static EnumSet<Tags> FiringTags() { return EnumSet.of(Firing, DelayedFiring, StoppedFiring, ReactiveFiring); }
	}

	public static void addEnemy(String name) {
		// putIfAbsent leaves an existing set untouched, so tags from earlier rounds persist, and a
		// name first added as an ally keeps its Ally tag.
		_tagging.putIfAbsent(name, EnumSet.of(Tags.Alive, Tags.Enemy));
	}

	public static void addAlly(String name) {
		_tagging.putIfAbsent(name, EnumSet.of(Tags.Alive, Tags.Ally));
	}

	/**
	 * The name must already be registered; otherwise get returns null and removeAll throws.
	 */
	public static void replace(String name, EnumSet<Tags> toBeRemoved, Tags toBeAdded) {
		// remove whatever was there
		EnumSet<Tags> enemyTags = _tagging.get(name);
		enemyTags.removeAll(toBeRemoved);

		// add this one
		enemyTags.add(toBeAdded);
	}

	public static boolean has(String name, Tags tag) {
		EnumSet<Tags> enemyTags = _tagging.get(name);
		if (enemyTags == null) return false;

		return enemyTags.contains(tag);
	}

	private static void addTag(String name, EnumSet<Tags> enemyTags, Tags tag) {
		enemyTags.add(tag);
	}

	@Override
	public void Initialize() {
		router.Subscribe(Message.Kind.DiscoveredEnemy, this::discoveredEnemy);
		router.Subscribe(Message.Kind.EnemyDestroyed, this::enemyDestroyed);

		// reset any previous machines
		for (var machine : _movement.values()) {
			// Existing machines are reset in place, so each name keeps the same machine object.
			machine.ReInitialize();
		}

		for (var machine : _firing.values()) {
			machine.ReInitialize();
		}

		// take whatever name tags we had, but clear "status" tags
		for (EnumSet<Tags> tags : _tagging.values()) {
			// After this, every known name is Alive again, with its name and energy tags intact.
			tags.removeAll(Tags.StatusTags());
			// dead bots are effectively becoming reincarnated, as they are no longer dead
			tags.add(Tags.Alive);
		}
	}

	private void enemyDestroyed(Message message) {
		// update tag to `Dead`
		replace(message.subject, Tags.StatusTags(), Tags.Dead);
	}

	/**
	 * addEnemy runs first, so the following get always finds a set.
	 */
	private void discoveredEnemy(Message message) {
		addEnemy(message.subject);
		EnumSet<Tags> tags = _tagging.get(message.subject);
		applyNameTags(message.subject, tags);

		// pre-condition (creation of a new machine/FSM if need be)
		MovementBehaviorMachine movementMachine = _movement.get(message.subject);
		if (movementMachine == null) {
			movementMachine = new MovementBehaviorMachine(message.subject);
			_movement.put(message.subject, movementMachine);
			movementMachine.Initialize();
		}

		FiringBehaviorMachine firingMachine = _firing.get(message.subject);
		if (firingMachine == null) {
			firingMachine = new FiringBehaviorMachine(message.subject);
			_firing.put(message.subject, firingMachine);
			firingMachine.Initialize();
		}

		// post-condition (infer state based on starting energy (when possible))
		if (message.time <= Data.Battle.InitialCoolingDuration) {
			Bot enemy = Data.Robots.Enemy(message.subject);
			double energy = enemy.get(Stat.ENERGY);
			// Energy 120 gives 120 % 100 = 20, which tags Droid; 200 gives 0, which does not.
			if (energy % 100 <= 20 && energy % 100 > 0) addTag(message.subject, tags, Tags.Droid);
			if (energy >= 500) addTag(message.subject, tags, Tags.BorderSentry);
			// The Leader threshold rises to 600 for bots at 500 or more, so 500 is tagged
			// BorderSentry only, while 220 is tagged both Droid and Leader.
			if (energy >= (energy >= 500 ? 600 : 200)) addTag(message.subject, tags, Tags.Leader);
		}
	}

	/**
	 * These are plain case-insensitive substring checks, except for the size tags and "ram", which
	 * must sit on a word or case boundary.
	 */
	private static void applyNameTags(String enemyName, EnumSet<Tags> enemyTags) {
		if (containsIgnoreCase(enemyName, "wave") || containsIgnoreCase(enemyName, "surf"))
			addTag(enemyName, enemyTags, Tags.WaveSurfer);

		if (containsIgnoreCase(enemyName, "percept"))
			addTag(enemyName, enemyTags, Tags.Perceptual);

		if (containsIgnoreCase(enemyName, "mirror") || containsIgnoreCase(enemyName, "mimic"))
			addTag(enemyName, enemyTags, Tags.MirrorMovement);

		if (containsIgnoreCase(enemyName, "melee"))
			addTag(enemyName, enemyTags, Tags.Melee);

		// In "Frame", "ram" fails the right-hand boundary because 'e' and 'm' are both lower case;
		// in "SuperRam" it matches.
		if (containsIgnoreCase(enemyName, "rammer")
			|| containsIgnoreCase(enemyName, "rambot")
			|| containsIgnoreCase(enemyName, "ramming")
			|| containsWholeWordCaseNeighbor(enemyName, "ram"))
			addTag(enemyName, enemyTags, Tags.Rammer);
		if (containsWholeWordCaseNeighbor(enemyName, "nano"))
			addTag(enemyName, enemyTags, Tags.Nano);
		if (containsWholeWordCaseNeighbor(enemyName, "micro"))
			addTag(enemyName, enemyTags, Tags.Micro);
		if (containsWholeWordCaseNeighbor(enemyName, "mini"))
			addTag(enemyName, enemyTags, Tags.Mini);

		// Mega is the default whenever none of the three size tags are present, including size
		// tags kept from an earlier discovery.
		if (!enemyTags.contains(Tags.Nano) && !enemyTags.contains(Tags.Mini) && !enemyTags.contains(Tags.Micro))
			addTag(enemyName, enemyTags, Tags.Mega);

		// Any name containing "knn" also contains "kn", so the first check is covered by the
		// second.
		if (containsIgnoreCase(enemyName, "knn")
				|| containsIgnoreCase(enemyName, "kn")
				|| containsIgnoreCase(enemyName, "dc")
				|| containsIgnoreCase(enemyName, "pm")
		)
			addTag(enemyName, enemyTags, Tags.AdvancedTargeting);
	}

	private static boolean containsIgnoreCase(String text, String needle) {
		return text.toLowerCase().contains(needle.toLowerCase());
	}

	// matches the needle only where both ends border a non-letter or a change of letter case
	private static boolean containsWholeWordCaseNeighbor(String text, String needle) {
		String lowerText = text.toLowerCase();
		String lowerNeedle = needle.toLowerCase();
		int fromIndex = 0;

		// Advancing by one after a rejected match lets overlapping occurrences be tried.
		while (fromIndex < lowerText.length()) {
			int matchStart = lowerText.indexOf(lowerNeedle, fromIndex);
			if (matchStart < 0) {
				return false;
			}
			int matchEnd = matchStart + lowerNeedle.length();
			boolean leftBoundary = isWordBoundary(text, matchStart - 1, matchStart);
			// The right side compares the character after the match with the last matched
			// character.
			boolean rightBoundary = isWordBoundary(text, matchEnd, matchEnd - 1);
			if (leftBoundary && rightBoundary) {
				return true;
			}
			fromIndex = matchStart + 1;
		}
		return false;
	}

	private static boolean isWordBoundary(String text, int neighborIndex, int matchIndex) {
		// The string's edges count as boundaries, as do digits and punctuation.
		if (neighborIndex < 0 || neighborIndex >= text.length()) {
			return true;
		}
		char neighborChar = text.charAt(neighborIndex);
		if (!Character.isLetter(neighborChar)) {
			return true;
		}
		char matchChar = text.charAt(matchIndex);
		// Same-case letters do not form a boundary, so the all-caps "MINIBOT" fails for "mini"
		// while "MiniBot" matches.
		return Character.isUpperCase(neighborChar) != Character.isUpperCase(matchChar);
	}


}
