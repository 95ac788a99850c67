/*
 * Declares the mod's common settings as one ForgeConfigSpec and exposes each setting as a static
 * handle that other code reads when it needs the value. One static block creates a builder and,
 * for each feature, opens a TOML section with push, defines every key with a default plus either
 * an allowed range or an element validator, and closes the section with pop. The last step of that
 * block builds SPEC. An earlier static block sets the four default reward lists to empty, so the
 * slot machine tiers start empty. A few helpers convert stored values into the units callers use:
 * seconds to ticks, Double to float, and a range to its square.
 */
package com.galtalin.vault.config;

import com.galtalin.vault.staff.StaffMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static state, and the private constructor blocks instantiation. Every static final
 * handle except DISABLE_CUSTOM_TITLE_SCREEN is left blank at its declaration and assigned exactly
 * once in the spec-building static block, which Java requires for such fields to compile.
 */
public final class ArctaniasVaultConfig {
    /**
     * Assigned as the final statement of the static block, after every define call, so it contains
     * every key defined above it. A define call placed after the build call would not become part
     * of this spec.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Read as an int in the range 0 to 64; the lower bound of 0 is allowed by the range.
     */
    public static final ForgeConfigSpec.IntValue STAFF_DURABILITY_DAMAGE_PER_USE;

    /**
     * The four staff cooldowns are stored in whole seconds and turned into ticks only by
     * cooldownTicks. Each accepts 0 to 600 seconds, so the largest tick value is 600 * 20 = 12000,
     * well inside int range.
     */
    public static final ForgeConfigSpec.IntValue ANTI_GRAV_PULSE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue FILAMENT_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue RIFT_STEP_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue TACTICAL_DISPLACEMENT_COOLDOWN_SECONDS;

    /**
     * Anti-Grav Pulse settings mix units: the radius is in whole blocks, the durations and the
     * protection window are in ticks, the amplifier is zero-based, and the fall multiplier is a
     * fraction from 0.0 to 1.0.
     */
    public static final ForgeConfigSpec.IntValue ANTI_GRAV_PULSE_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue ANTI_GRAV_PULSE_LEVITATION_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue ANTI_GRAV_PULSE_LEVITATION_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue ANTI_GRAV_PULSE_FALL_PROTECTION_WINDOW_TICKS;
    /**
     * Stored as a Double and narrowed to float by antiGravFallDamageMultiplier.
     */
    public static final ForgeConfigSpec.DoubleValue ANTI_GRAV_PULSE_FALL_DAMAGE_MULTIPLIER;

    /**
     * Filament range is a double, unlike the integer Anti-Grav radius, so fractional block ranges
     * such as 22.5 are accepted.
     */
    public static final ForgeConfigSpec.DoubleValue FILAMENT_RANGE_BLOCKS;
    public static final ForgeConfigSpec.IntValue FILAMENT_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue FILAMENT_BLINDNESS_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue FILAMENT_BLINDNESS_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue FILAMENT_DAMAGE_INTERVAL_TICKS;
    /**
     * Stored as a Double and narrowed to float by filamentDamage; the default of 3.75 is exactly
     * representable as a float, so it keeps its value.
     */
    public static final ForgeConfigSpec.DoubleValue FILAMENT_DAMAGE;

    /**
     * Rift Step values use ticks for timing and doubles for distances; the silhouette range is
     * also offered squared by riftStepSilhouetteVisibilityDistanceSqr.
     */
    public static final ForgeConfigSpec.IntValue RIFT_STEP_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue RIFT_STEP_SPEED_AMPLIFIER;
    public static final ForgeConfigSpec.DoubleValue RIFT_STEP_PHASE_STEP_DISTANCE;
    public static final ForgeConfigSpec.IntValue RIFT_STEP_SILHOUETTE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue RIFT_STEP_SILHOUETTE_VISIBILITY_RANGE_BLOCKS;
    public static final ForgeConfigSpec.DoubleValue RIFT_STEP_MOB_TARGET_CLEAR_RANGE_BLOCKS;

    /**
     * Tactical Displacement range and damage are doubles; the damage is narrowed to float by
     * tacticalDisplacementDamage.
     */
    public static final ForgeConfigSpec.DoubleValue TACTICAL_DISPLACEMENT_RANGE_BLOCKS;
    public static final ForgeConfigSpec.DoubleValue TACTICAL_DISPLACEMENT_DAMAGE;
    /**
     * Declared beside the Tactical Displacement fields and defined inside the
     * tactical_displacement section, so its TOML path is
     * tactical_displacement.staffDamageGraceTicks even though its description speaks of Rift Step.
     */
    public static final ForgeConfigSpec.IntValue STAFF_DAMAGE_GRACE_TICKS;

    public static final ForgeConfigSpec.BooleanValue WAD_OF_CASH_DROPS_ENABLED;
    /**
     * A probability kept between 0.0 and 1.0 by its range.
     */
    public static final ForgeConfigSpec.DoubleValue WAD_OF_CASH_DROP_CHANCE;

    /**
     * Slot machine timing is in milliseconds, unlike the staff cooldowns, which are in seconds,
     * and the other timers, which are in ticks.
     */
    public static final ForgeConfigSpec.BooleanValue SLOT_MACHINE_ENABLED;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_COINS_PER_SPIN;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_REWARDS_PER_SPIN;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_COOLDOWN_MS;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_COMMON_WEIGHT;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_UNCOMMON_WEIGHT;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_RARE_WEIGHT;
    public static final ForgeConfigSpec.IntValue SLOT_MACHINE_JACKPOT_WEIGHT;
    /**
     * The four reward-list handles use the raw ConfigValue type, so get() hands callers an Object
     * that must be cast to a list before its String entries are read. Each element is checked by
     * isString when the list is validated.
     */
    public static final ForgeConfigSpec.ConfigValue SLOT_MACHINE_COMMON_REWARDS;
    public static final ForgeConfigSpec.ConfigValue SLOT_MACHINE_UNCOMMON_REWARDS;
    public static final ForgeConfigSpec.ConfigValue SLOT_MACHINE_RARE_REWARDS;
    public static final ForgeConfigSpec.ConfigValue SLOT_MACHINE_JACKPOT_REWARDS;

    /**
     * Scanner radii are whole blocks and its cooldown is in milliseconds; both particle counts may
     * be 0.
     */
    public static final ForgeConfigSpec.BooleanValue SCANNER_ENABLED;
    public static final ForgeConfigSpec.IntValue SCANNER_ENTITY_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue SCANNER_ORE_RADIUS_BLOCKS;
    public static final ForgeConfigSpec.IntValue SCANNER_COOLDOWN_MS;
    public static final ForgeConfigSpec.IntValue SCANNER_ENTITY_PARTICLE_COUNT;
    public static final ForgeConfigSpec.IntValue SCANNER_ORE_PARTICLE_COUNT;

    /**
     * Three booleans switch the Rubber Band's behaviour and six numbers tune its particle burst
     * and sound; the doubles are kept non-negative by their ranges.
     */
    public static final ForgeConfigSpec.BooleanValue RUBBER_BAND_ENABLED;
    public static final ForgeConfigSpec.BooleanValue RUBBER_BAND_REQUIRE_ITEM_ON_DEATH;
    public static final ForgeConfigSpec.BooleanValue RUBBER_BAND_CLEAR_AFTER_USE;
    public static final ForgeConfigSpec.IntValue RUBBER_BAND_PARTICLE_COUNT;
    public static final ForgeConfigSpec.DoubleValue RUBBER_BAND_PARTICLE_XZ_SPREAD;
    public static final ForgeConfigSpec.DoubleValue RUBBER_BAND_PARTICLE_Y_SPREAD;
    public static final ForgeConfigSpec.DoubleValue RUBBER_BAND_PARTICLE_SPEED;
    public static final ForgeConfigSpec.DoubleValue RUBBER_BAND_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue RUBBER_BAND_SOUND_PITCH;

    /**
     * Deadman Switch mixes a health value, which is a double, with two millisecond timers.
     */
    public static final ForgeConfigSpec.BooleanValue DEADMAN_SWITCH_ENABLED;
    public static final ForgeConfigSpec.DoubleValue DEADMAN_SWITCH_MIN_HEALTH;
    public static final ForgeConfigSpec.IntValue DEADMAN_SWITCH_ACTIVE_MS;
    public static final ForgeConfigSpec.IntValue DEADMAN_SWITCH_COOLDOWN_MS;
    /**
     * Raw ConfigValue like the reward lists; it holds damage source msgId strings, with each
     * element checked by isString.
     */
    public static final ForgeConfigSpec.ConfigValue DEADMAN_SWITCH_EXCLUDED_SOURCE_MSG_IDS;

    public static final ForgeConfigSpec.BooleanValue BLACKLIST_TAGGER_ENABLED;
    public static final ForgeConfigSpec.BooleanValue BLACKLIST_TAGGER_ALLOW_SNEAK_CLEAR;

    /**
     * Pact settings: the two attack multipliers accept negative values down to -10.0, and the
     * default for a lone member is negative.
     */
    public static final ForgeConfigSpec.BooleanValue PACTS_ENABLED;
    public static final ForgeConfigSpec.IntValue PACT_MAX_MEMBERS;
    public static final ForgeConfigSpec.DoubleValue PACT_RANGE_BLOCKS;
    public static final ForgeConfigSpec.IntValue PACT_INVITE_TTL_MS;
    public static final ForgeConfigSpec.IntValue PACT_EFFECT_CHECK_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue PACT_LINKED_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PACT_ALONE_ATTACK_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue PACT_FRIENDLY_DAMAGE_PROTECTION;
    public static final ForgeConfigSpec.BooleanValue PACT_NAMETAG_TEAMS_ENABLED;

    /**
     * Witness limits are an event count and two millisecond delays; the three record flags toggle
     * each event kind independently.
     */
    public static final ForgeConfigSpec.BooleanValue THE_WITNESS_ENABLED;
    public static final ForgeConfigSpec.IntValue THE_WITNESS_MAX_EVENTS;
    public static final ForgeConfigSpec.IntValue THE_WITNESS_RECHECK_DELAY_MS;
    public static final ForgeConfigSpec.IntValue THE_WITNESS_CONTAINER_CLICK_MEMORY_MS;
    public static final ForgeConfigSpec.BooleanValue THE_WITNESS_RECORD_PICKUPS;
    public static final ForgeConfigSpec.BooleanValue THE_WITNESS_RECORD_DROPS;
    public static final ForgeConfigSpec.BooleanValue THE_WITNESS_RECORD_CONTAINER_MOVES;

    /**
     * Suit case visuals and sounds. The animation speed is a per-tick phase increment and the
     * particle interval is in server ticks.
     */
    public static final ForgeConfigSpec.BooleanValue SUIT_CASE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SUIT_CASE_ANIMATION_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SUIT_CASE_PARTICLES_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SUIT_CASE_REDSTONE_DARKENING_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_BOB_AMPLITUDE;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_ANIMATION_SPEED;
    public static final ForgeConfigSpec.IntValue SUIT_CASE_PARTICLE_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_DUST_PARTICLE_SIZE;
    public static final ForgeConfigSpec.IntValue SUIT_CASE_DUST_PARTICLE_COUNT;
    public static final ForgeConfigSpec.IntValue SUIT_CASE_ENCHANT_PARTICLE_COUNT;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_OPEN_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_CLOSE_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue SUIT_CASE_SOUND_PITCH;

    /**
     * These two client-facing flags sit in this same spec under a "client" section, beside the
     * server settings.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_TITLE_SCREEN;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_GUI;
    /**
     * Not part of SPEC: read through ArctaniasVaultClientConfig, which keeps this flag in its own
     * [client] section of config/arctanias_vault-common.toml.
     */
    public static final Supplier<Boolean> DISABLE_CUSTOM_TITLE_SCREEN = ArctaniasVaultClientConfig::disableCustomTitleScreen;

    private ArctaniasVaultConfig() {
    }

    /**
     * Chooses the matching seconds handle and multiplies by 20 ticks per second. With the
     * defaults, Anti-Grav Pulse gives 30 * 20 = 600, Filament 40, Rift Step 240 and Tactical
     * Displacement 180. The value is read from the handle on every call and not stored here.
     */
    public static int cooldownTicks(StaffMode mode) {
        if (mode == StaffMode.ANTI_GRAV_PULSE) {
            return ANTI_GRAV_PULSE_COOLDOWN_SECONDS.get() * 20;
        }
        if (mode == StaffMode.FILAMENT) {
            return FILAMENT_COOLDOWN_SECONDS.get() * 20;
        }
        if (mode == StaffMode.RIFT_STEP) {
            return RIFT_STEP_COOLDOWN_SECONDS.get() * 20;
        }
        if (mode == StaffMode.TACTICAL_DISPLACEMENT) {
            return TACTICAL_DISPLACEMENT_COOLDOWN_SECONDS.get() * 20;
        }
        // Any other mode, null included, reaches this line and returns 0. The == comparisons
        // against enum constants never dereference mode, so null does not throw.
        return 0;
    }

    /**
     * Narrows the stored Double to float on every call; a default of 3.75 returns 3.75f.
     */
    public static float filamentDamage() {
        return FILAMENT_DAMAGE.get().floatValue();
    }

    /**
     * Same narrowing as filamentDamage; a default of 9.0 returns 9.0f.
     */
    public static float tacticalDisplacementDamage() {
        return TACTICAL_DISPLACEMENT_DAMAGE.get().floatValue();
    }

    /**
     * Narrows the fraction to float; 0.25 returns 0.25f, and the range guarantees a result from
     * 0.0 to 1.0.
     */
    public static float antiGravFallDamageMultiplier() {
        return ANTI_GRAV_PULSE_FALL_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /**
     * Returns the visibility range squared, for comparison against a squared distance. The default
     * of 48.0 blocks gives 2304.0, and the maximum of 256.0 gives 65536.0.
     */
    public static double riftStepSilhouetteVisibilityDistanceSqr() {
        double range = RIFT_STEP_SILHOUETTE_VISIBILITY_RANGE_BLOCKS.get();
        return range * range;
    }

    /**
     * Non-final so the following static block can reassign it. Each entry is a namespaced item id,
     * a comma, then a stack count; for example, "minecraft:iron_ingot,12" names twelve iron
     * ingots.
     */
    private static List<String> DEFAULT_SLOT_MACHINE_COMMON_REWARDS = Arrays.asList(
            "minecraft:iron_ingot,12",
            "minecraft:gold_ingot,10",
            "minecraft:copper_ingot,16",
            "minecraft:redstone,32",
            "minecraft:lapis_lazuli,28",
            "minecraft:quartz,20",
            "minecraft:coal,32",
            "minecraft:amethyst_shard,16",
            "minecraft:ender_pearl,6",
            "minecraft:blaze_rod,4",
            "ad_astra:steel_ingot,10",
            "ad_astra:desh_ingot,6",
            "ad_astra:ostrum_ingot,4",
            "ars_nouveau:source_gem,6",
            "ars_nouveau:blank_glyph,4",
            "ars_elemental:anima_essence,4",
            "ars_elemental:lesser_fire_focus,1",
            "butchery:animal_fat,10",
            "butchery:salt,16",
            "create:andesite_alloy,10",
            "create:zinc_ingot,10",
            "create:rose_quartz,8",
            "create:cogwheel,8",
            "dragonsurvival:charred_meat,10",
            "dragonsurvival:cave_dragon_treat,3",
            "enchantinginfuser:enchanting_infuser,1",
            "irons_spellbooks:common_ink,4",
            "irons_spellbooks:arcane_essence,3",
            "laserbridges:laser_source_block,2",
            "mahoutsukai:fae_essence,3",
            "mahoutsukai:mana_circuit,1",
            "mekanism:ingot_osmium,8",
            "mekanism:ingot_tin,10",
            "mekanism:alloy_infused,4",
            "mekanism:basic_universal_cable,8",
            "militaristic_playdoh:play_doh_cup_closed_red,2",
            "militaristic_playdoh:play_doh_cup_closed_blue,2",
            "ninjacraft:kunai,8",
            "ninjacraft:shurikens,8",
            "packingtape:tape,4",
            "pipez:item_pipe,8",
            "pipez:basic_upgrade,1",
            "pointblank:ammo9mm,48",
            "pointblank:ammo45acp,40",
            "pointblank:ammo556,48",
            "pointblank:ammo12gauge,24",
            "toms_storage:ts.inventory_cable,8",
            "travelertoolbelt:copper_belt,1"
    );

    /**
     * Same id,count entry form as the common list; the counts here mostly range from 1 to 32.
     */
    private static List<String> DEFAULT_SLOT_MACHINE_UNCOMMON_REWARDS = Arrays.asList(
            "minecraft:diamond,6",
            "minecraft:emerald,10",
            "minecraft:experience_bottle,32",
            "minecraft:slime_ball,20",
            "minecraft:obsidian,12",
            "minecraft:prismarine_crystals,16",
            "minecraft:ghast_tear,3",
            "ad_astra:desh_plate,5",
            "ad_astra:ostrum_plate,4",
            "ad_astra:compressor,1",
            "ars_nouveau:novice_spell_book,1",
            "ars_nouveau:glyph_blink,1",
            "ars_nouveau:glyph_heal,1",
            "ars_elemental:caster_bag,1",
            "ars_elemental:lesser_water_focus,1",
            "ars_elemental:air_bangle,1",
            "butchery:bone_cleaver,1",
            "butchery:bone_hammer,1",
            "create:brass_ingot,10",
            "create:polished_rose_quartz,8",
            "create:gearbox,3",
            "create:andesite_funnel,4",
            "dragonsurvival:forest_dragon_treat,3",
            "dragonsurvival:sea_dragon_treat,3",
            "enchantinginfuser:advanced_enchanting_infuser,1",
            "irons_spellbooks:uncommon_ink,3",
            "irons_spellbooks:iron_spell_book,1",
            "irons_spellbooks:mana_ring,1",
            "laserbridges:laser_fence_source_block,2",
            "mahoutsukai:attuned_diamond,1",
            "mahoutsukai:fog_projector,1",
            "mekanism:ingot_steel,8",
            "mekanism:basic_control_circuit,4",
            "mekanism:alloy_reinforced,2",
            "mekanism:basic_energy_cube,1",
            "militaristic_playdoh:play_doh_cup_open_red,2",
            "militaristic_playdoh:play_doh_cup_open_blue,2",
            "ninjacraft:iron_katana,1",
            "ninjacraft:iron_nagita,1",
            "ninjacraft:iron_sai,1",
            "packingtape:packaged_block,1",
            "pipez:fluid_pipe,8",
            "pipez:energy_pipe,8",
            "pipez:improved_upgrade,1",
            "pointblank:aimpoint,1",
            "pointblank:foregrip,1",
            "pointblank:glock17,1",
            "pointblank:m1014,1",
            "toms_storage:ts.storage_terminal,1",
            "toms_storage:ts.open_crate,2",
            "travelertoolbelt:iron_belt,1",
            "travelertoolbelt:gold_belt,1"
    );

    /**
     * Same id,count entry form; the counts here run from 1 to 8.
     */
    private static List<String> DEFAULT_SLOT_MACHINE_RARE_REWARDS = Arrays.asList(
            "minecraft:netherite_scrap,3",
            "minecraft:totem_of_undying,2",
            "minecraft:shulker_shell,3",
            "minecraft:enchanted_golden_apple,2",
            "minecraft:echo_shard,4",
            "arctanias_vault:arctanian_scanner,1",
            "ad_astra:gas_tank,1",
            "ad_astra:calorite_ingot,3",
            "ad_astra:calorite_plate,2",
            "ars_nouveau:apprentice_spell_book,1",
            "ars_nouveau:source_jar,1",
            "ars_nouveau:bookwyrm_charm,1",
            "ars_elemental:spell_mirror,1",
            "ars_elemental:siren_charm,1",
            "ars_elemental:fire_caster_tome,1",
            "butchery:diamond_cleaver,1",
            "butchery:diamond_hammer,1",
            "create:precision_mechanism,2",
            "create:deployer,1",
            "create:mechanical_press,1",
            "dragonsurvival:cave_source_of_magic,1",
            "dragonsurvival:forest_source_of_magic,1",
            "dragonsurvival:sea_source_of_magic,1",
            "irons_spellbooks:rare_ink,2",
            "irons_spellbooks:concentration_amulet,1",
            "irons_spellbooks:ancient_knowledge_fragment,1",
            "mahoutsukai:mahoujin_projector,1",
            "mahoutsukai:attuned_emerald,1",
            "mekanism:advanced_control_circuit,3",
            "mekanism:advanced_energy_cube,1",
            "mekanism:jetpack,1",
            "ninjacraft:diamond_katana,1",
            "ninjacraft:diamond_nagita,1",
            "ninjacraft:martial_arts_scroll,1",
            "pipez:advanced_upgrade,1",
            "pipez:universal_pipe,8",
            "pointblank:acog,1",
            "pointblank:ak47,1",
            "pointblank:g36c,1",
            "pointblank:hk416,1",
            "toms_storage:ts.crafting_terminal,1",
            "toms_storage:ts.wireless_terminal,1",
            "travelertoolbelt:diamond_belt,1"
    );

    /**
     * Same id,count entry form; this tier includes entries in the mod's own arctanias_vault
     * namespace.
     */
    private static List<String> DEFAULT_SLOT_MACHINE_JACKPOT_REWARDS = Arrays.asList(
            "minecraft:netherite_ingot,4",
            "minecraft:enchanted_golden_apple,6",
            "minecraft:nether_star,2",
            "minecraft:dragon_breath,8",
            "arctanias_vault:deadman_switch,1",
            "tempad:tempad,1",
            "ad_astra:calorite_engine,1",
            "ad_astra:large_gas_tank,1",
            "ad_astra:energizer,1",
            "ars_nouveau:archmage_spell_book,1",
            "ars_nouveau:enchanters_sword,1",
            "ars_nouveau:amulet_of_mana_boost,1",
            "ars_elemental:mark_of_mastery,1",
            "ars_elemental:advanced_prism,1",
            "ars_elemental:spell_horn,1",
            "butchery:netherite_cleaver,1",
            "butchery:netherite_hammer,1",
            "create:rotation_speed_controller,1",
            "create:mechanical_drill,1",
            "create:windmill_bearing,1",
            "dragonsurvival:dragon_beacon_magic,1",
            "dragonsurvival:dragon_beacon_fire,1",
            "dragonsurvival:dragon_beacon_peace,1",
            "irons_spellbooks:legendary_spell_book,1",
            "irons_spellbooks:graybeard_staff,1",
            "irons_spellbooks:teleportation_amulet,1",
            "mahoutsukai:mana_circuit_magitech,1",
            "mekanism:elite_energy_cube,1",
            "mekanism:jetpack_armored,1",
            "ninjacraft:netherite_katana,1",
            "ninjacraft:netherite_nagita,1",
            "ninjacraft:staff_netherite,1",
            "pipez:ultimate_upgrade,1",
            "pointblank:deserteagle,1",
            "pointblank:aug,1",
            "pointblank:aa12,1",
            "pointblank:m4a1mod1,1",
            "toms_storage:ts.adv_wireless_terminal,1",
            "toms_storage:ts.level_emitter,1",
            "travelertoolbelt:netherite_belt,1",
            "arctanias_vault:arctanian_staff,1",
            "arctanias_vault:asymptotic_pocket_pickaxe,1"
    );

    // Reward tiers ship empty; the lists above are replaced before the spec is built.
    static {
        // This block must stay textually before the spec-building block. Java runs static
        // initializers and field initializers in source order, so defineList below receives
        // whichever list is assigned last. Collections.emptyList() returns an immutable shared
        // list.
        DEFAULT_SLOT_MACHINE_COMMON_REWARDS = Collections.emptyList();
        DEFAULT_SLOT_MACHINE_UNCOMMON_REWARDS = Collections.emptyList();
        DEFAULT_SLOT_MACHINE_RARE_REWARDS = Collections.emptyList();
        DEFAULT_SLOT_MACHINE_JACKPOT_REWARDS = Collections.emptyList();
    }

    static {
        // One builder collects every section and key; its path state changes with each push and
        // pop.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push must be matched by a pop before the next section opens. Several key names
        // repeat across sections ("enabled", "rangeBlocks", "damage", "cooldownMs"), and only the
        // section path keeps them apart.
        builder.push("general");
        // defineInRange takes the key, the default, then the inclusive minimum and maximum; here
        // the default is 1 and the range is 0 to 64.
        STAFF_DURABILITY_DAMAGE_PER_USE = builder
                .comment("Durability damage taken by the Arctanian Staff after a successful ability use.")
                .defineInRange("staffDurabilityDamagePerUse", 1, 0, 64);
        builder.pop();

        builder.push("cooldowns");
        // The upper bound of 60 * 10 is 600 seconds; cooldownTicks turns the default of 30 into
        // 600 ticks.
        ANTI_GRAV_PULSE_COOLDOWN_SECONDS = builder
                .comment("Anti-Grav Pulse cooldown in seconds.")
                .defineInRange("antiGravPulseCooldownSeconds", 30, 0, 60 * 10);
        // The default of 2 seconds becomes 40 ticks.
        FILAMENT_COOLDOWN_SECONDS = builder
                .comment("Filament cooldown in seconds.")
                .defineInRange("filamentCooldownSeconds", 2, 0, 60 * 10);
        // The default of 12 seconds becomes 240 ticks.
        RIFT_STEP_COOLDOWN_SECONDS = builder
                .comment("Rift Step cooldown in seconds.")
                .defineInRange("riftStepCooldownSeconds", 12, 0, 60 * 10);
        // The default of 9 seconds becomes 180 ticks.
        TACTICAL_DISPLACEMENT_COOLDOWN_SECONDS = builder
                .comment("Tactical Displacement cooldown in seconds.")
                .defineInRange("tacticalDisplacementCooldownSeconds", 9, 0, 60 * 10);
        builder.pop();

        builder.push("anti_grav_pulse");
        // The minimum of 1 keeps the radius from being 0; the default of 8 blocks is allowed up to
        // 64.
        ANTI_GRAV_PULSE_RADIUS_BLOCKS = builder
                .comment("Anti-Grav Pulse effect radius in blocks.")
                .defineInRange("radiusBlocks", 8, 1, 64);
        // 7 * 20 = 140 ticks, or 7 seconds; the maximum of 60 * 20 = 1200 ticks is one minute.
        ANTI_GRAV_PULSE_LEVITATION_DURATION_TICKS = builder
                .comment("Levitation duration applied by Anti-Grav Pulse, in ticks. 20 ticks = 1 second.")
                .defineInRange("levitationDurationTicks", 7 * 20, 1, 60 * 20);
        ANTI_GRAV_PULSE_LEVITATION_AMPLIFIER = builder
                .comment("Levitation amplifier applied by Anti-Grav Pulse. Minecraft amplifiers are zero-based; 1 means level II.")
                .defineInRange("levitationAmplifier", 1, 0, 10);
        // 18 * 20 = 360 ticks, or 18 seconds; the maximum of 120 * 20 = 2400 ticks is two minutes.
        ANTI_GRAV_PULSE_FALL_PROTECTION_WINDOW_TICKS = builder
                .comment("How long the reduced fall-damage window lasts after Anti-Grav Pulse, in ticks.")
                .defineInRange("fallProtectionWindowTicks", 18 * 20, 1, 120 * 20);
        // A value of 0.0 is inside the range, as is 1.0.
        ANTI_GRAV_PULSE_FALL_DAMAGE_MULTIPLIER = builder
                .comment("Fall damage multiplier for targets affected by Anti-Grav Pulse. 0.25 means 25% normal fall damage.")
                .defineInRange("fallDamageMultiplier", 0.25D, 0.0D, 1.0D);
        builder.pop();

        builder.push("filament");
        // The default of 22.0 blocks is allowed from 1.0 up to 128.0.
        FILAMENT_RANGE_BLOCKS = builder
                .comment("Filament targeting range in blocks.")
                .defineInRange("rangeBlocks", 22.0D, 1.0D, 128.0D);
        // 80 ticks is 4 seconds; the maximum of 1200 ticks is one minute.
        FILAMENT_DURATION_TICKS = builder
                .comment("Filament duration in ticks. 20 ticks = 1 second.")
                .defineInRange("durationTicks", 80, 1, 60 * 20);
        // Shares its default of 80 ticks with the Filament duration, but the two keys are set
        // independently.
        FILAMENT_BLINDNESS_DURATION_TICKS = builder
                .comment("Blindness duration applied by Filament, in ticks.")
                .defineInRange("blindnessDurationTicks", 80, 1, 60 * 20);
        // The default of 0 is the first effect level, since amplifiers are zero-based.
        FILAMENT_BLINDNESS_AMPLIFIER = builder
                .comment("Blindness amplifier applied by Filament. Minecraft amplifiers are zero-based.")
                .defineInRange("blindnessAmplifier", 0, 0, 10);
        // The minimum of 1 keeps the interval from being 0; the default of 20 ticks is one second.
        FILAMENT_DAMAGE_INTERVAL_TICKS = builder
                .comment("How often Filament deals damage, in ticks.")
                .defineInRange("damageIntervalTicks", 20, 1, 60 * 20);
        // A double from 0.0 to 100.0, narrowed later by filamentDamage.
        FILAMENT_DAMAGE = builder
                .comment("Damage dealt by each Filament damage tick.")
                .defineInRange("damage", 3.75D, 0.0D, 100.0D);
        builder.pop();

        builder.push("rift_step");
        // 100 ticks is 5 seconds; the maximum of 120 * 20 = 2400 ticks is two minutes.
        RIFT_STEP_DURATION_TICKS = builder
                .comment("Rift Step active duration in ticks. 20 ticks = 1 second.")
                .defineInRange("durationTicks", 100, 1, 120 * 20);
        RIFT_STEP_SPEED_AMPLIFIER = builder
                .comment("Movement Speed effect amplifier during Rift Step. Minecraft amplifiers are zero-based; 1 means Speed II.")
                .defineInRange("speedAmplifier", 1, 0, 10);
        // The lower bound of 0.01 keeps the step from being 0; the default of 0.38 blocks may rise
        // to 2.0.
        RIFT_STEP_PHASE_STEP_DISTANCE = builder
                .comment("Server-side forced phasing step distance used while pushing through blocks. Keep this modest to avoid rubberbanding.")
                .defineInRange("phaseStepDistance", 0.38D, 0.01D, 2.0D);
        // The default of 6 ticks is a little over three times per second, and the range allows 1
        // to 200 ticks.
        RIFT_STEP_SILHOUETTE_INTERVAL_TICKS = builder
                .comment("How often staff holders receive Rift Step silhouette particles, in ticks.")
                .defineInRange("silhouetteIntervalTicks", 6, 1, 200);
        // Squared by riftStepSilhouetteVisibilityDistanceSqr; 48.0 becomes 2304.0.
        RIFT_STEP_SILHOUETTE_VISIBILITY_RANGE_BLOCKS = builder
                .comment("How far staff holders can see a rifting player's silhouette, in blocks.")
                .defineInRange("silhouetteVisibilityRangeBlocks", 48.0D, 1.0D, 256.0D);
        // Same default and range as the silhouette visibility range, but the two keys are set
        // independently.
        RIFT_STEP_MOB_TARGET_CLEAR_RANGE_BLOCKS = builder
                .comment("Range used to clear existing mob targets from a player while Rift Step is active, in blocks.")
                .defineInRange("mobTargetClearRangeBlocks", 48.0D, 1.0D, 256.0D);
        builder.pop();

        builder.push("tactical_displacement");
        // The default of 24.0 blocks is allowed from 1.0 to 128.0.
        TACTICAL_DISPLACEMENT_RANGE_BLOCKS = builder
                .comment("Tactical Displacement targeting range in blocks.")
                .defineInRange("rangeBlocks", 24.0D, 1.0D, 128.0D);
        // A double from 0.0 to 100.0, narrowed later by tacticalDisplacementDamage.
        TACTICAL_DISPLACEMENT_DAMAGE = builder
                .comment("Damage dealt to the target after Tactical Displacement swaps positions.")
                .defineInRange("damage", 9.0D, 0.0D, 100.0D);
        // Still inside the tactical_displacement section, because the pop comes after this define;
        // a value of 0 is allowed.
        STAFF_DAMAGE_GRACE_TICKS = builder
                .comment("Small grace window allowing the staff's own delayed/internal damage to bypass Rift Step damage canceling, in ticks.")
                .defineInRange("staffDamageGraceTicks", 5, 0, 200);
        builder.pop();


        // define with a boolean default creates a key with no range.
        builder.push("wad_of_cash");
        WAD_OF_CASH_DROPS_ENABLED = builder
                .comment("Whether Wad of Cash can drop from any mob death.")
                .define("dropsEnabled", true);
        // 0.07 is 7 chances in 100, kept within 0.0 to 1.0.
        WAD_OF_CASH_DROP_CHANCE = builder
                .comment("Chance for one Wad of Cash to drop when any mob dies. Original KubeJS value was 0.07.")
                .defineInRange("dropChance", 0.07D, 0.0D, 1.0D);
        builder.pop();

        // Both "enabled" and "cooldownMs" here share their names with keys in later sections; this
        // push keeps them under arctanium_slot_machine.
        builder.push("arctanium_slot_machine");
        SLOT_MACHINE_ENABLED = builder
                .comment("Whether the Arctanium Slot Machine can be used.")
                .define("enabled", true);
        // The default of 3 coins is allowed from 1 to 64, so a spin cannot be set to cost nothing.
        SLOT_MACHINE_COINS_PER_SPIN = builder
                .comment("How many Arctanium Coins are consumed per spin. Original KubeJS value was 3.")
                .defineInRange("coinsPerSpin", 3, 1, 64);
        // From 1 to 64; the description asks for unique rewards, so the count can exceed the
        // entries available in a short tier list.
        SLOT_MACHINE_REWARDS_PER_SPIN = builder
                .comment("How many unique rewards are given from the selected tier per spin. Original KubeJS value was 3.")
                .defineInRange("rewardsPerSpin", 3, 1, 64);
        // 1200 ms is 1.2 seconds; the maximum of 10 * 60 * 1000 = 600000 ms is ten minutes.
        SLOT_MACHINE_COOLDOWN_MS = builder
                .comment("Per-player slot machine cooldown in milliseconds. Original KubeJS value was 1200.")
                .defineInRange("cooldownMs", 1200, 0, 10 * 60 * 1000);
        // Each weight is from 0 to 1,000,000, so the range lets any weight, and all four together,
        // be 0.
        SLOT_MACHINE_COMMON_WEIGHT = builder
                .comment("Weighted chance entry for the common tier. Original KubeJS value was 50.")
                .defineInRange("commonWeight", 50, 0, 1_000_000);
        SLOT_MACHINE_UNCOMMON_WEIGHT = builder
                .comment("Weighted chance entry for the uncommon tier. Original KubeJS value was 28.")
                .defineInRange("uncommonWeight", 28, 0, 1_000_000);
        SLOT_MACHINE_RARE_WEIGHT = builder
                .comment("Weighted chance entry for the rare tier. Original KubeJS value was 11.")
                .defineInRange("rareWeight", 11, 0, 1_000_000);
        SLOT_MACHINE_JACKPOT_WEIGHT = builder
                .comment("Weighted chance entry for the jackpot tier. Original KubeJS value was 3.")
                .defineInRange("jackpotWeight", 3, 0, 1_000_000);
        // defineList takes the key, the default list and an element validator; the default here is
        // the empty list assigned by the earlier static block.
        SLOT_MACHINE_COMMON_REWARDS = builder
                .comment("Common tier rewards in item_id,count format. Empty by default; configure rewards here.")
                .defineList("commonRewards", DEFAULT_SLOT_MACHINE_COMMON_REWARDS, ArctaniasVaultConfig::isString);
        SLOT_MACHINE_UNCOMMON_REWARDS = builder
                .comment("Uncommon tier rewards in item_id,count format. Empty by default; configure rewards here.")
                .defineList("uncommonRewards", DEFAULT_SLOT_MACHINE_UNCOMMON_REWARDS, ArctaniasVaultConfig::isString);
        SLOT_MACHINE_RARE_REWARDS = builder
                .comment("Rare tier rewards in item_id,count format. Empty by default; configure rewards here.")
                .defineList("rareRewards", DEFAULT_SLOT_MACHINE_RARE_REWARDS, ArctaniasVaultConfig::isString);
        SLOT_MACHINE_JACKPOT_REWARDS = builder
                .comment("Jackpot tier rewards in item_id,count format. Empty by default; configure rewards here.")
                .defineList("jackpotRewards", DEFAULT_SLOT_MACHINE_JACKPOT_REWARDS, ArctaniasVaultConfig::isString);
        builder.pop();

        // This section reuses the key names "enabled" and "cooldownMs"; the push gives them the
        // arctanian_scanner path.
        builder.push("arctanian_scanner");
        SCANNER_ENABLED = builder
                .comment("Whether the Arctanian Scanner can be used.")
                .define("enabled", true);
        SCANNER_ENTITY_RADIUS_BLOCKS = builder
                .comment("Entity scan radius in blocks. Original KubeJS value was 24.")
                .defineInRange("entityRadiusBlocks", 24, 1, 128);
        // Capped at 64 blocks, half of the 128-block entity cap.
        SCANNER_ORE_RADIUS_BLOCKS = builder
                .comment("Ore sonar scan radius in blocks. Original KubeJS value was 14.")
                .defineInRange("oreRadiusBlocks", 14, 1, 64);
        // 15000 ms is 15 seconds, with the same ten-minute maximum as the slot machine.
        SCANNER_COOLDOWN_MS = builder
                .comment("Per-player scanner cooldown in milliseconds. Original KubeJS value was 15000.")
                .defineInRange("cooldownMs", 15000, 0, 10 * 60 * 1000);
        SCANNER_ENTITY_PARTICLE_COUNT = builder
                .comment("Number of end_rod particles spawned on each detected entity. Original KubeJS value was 8.")
                .defineInRange("entityParticleCount", 8, 0, 256);
        SCANNER_ORE_PARTICLE_COUNT = builder
                .comment("Number of glow particles spawned on each detected ore. Original KubeJS value was 2.")
                .defineInRange("oreParticleCount", 2, 0, 256);
        builder.pop();

        // Six numeric keys here set the particle burst and the sound; only the particle count is
        // an int.
        builder.push("prime_rubber_band");
        RUBBER_BAND_ENABLED = builder
                .comment("Whether Prime Rubber Band can teleport players back to a stored death point.")
                .define("enabled", true);
        RUBBER_BAND_REQUIRE_ITEM_ON_DEATH = builder
                .comment("If true, the death point is stored only when the player has arctanias_vault:rubber_band in inventory. Original KubeJS behavior was true.")
                .define("requireItemOnDeath", true);
        RUBBER_BAND_CLEAR_AFTER_USE = builder
                .comment("If true, the stored death point is cleared after a successful snap-back. Original KubeJS behavior was true.")
                .define("clearAfterUse", true);
        // From 0 to 1000 particles; 0 is allowed.
        RUBBER_BAND_PARTICLE_COUNT = builder
                .comment("Number of minecraft:ash particles spawned at the stored death point. Original KubeJS value was 80.")
                .defineInRange("particleCount", 80, 0, 1000);
        // The XZ spread (0.4) and Y spread (0.7) are separate keys, each from 0.0 to 16.0.
        RUBBER_BAND_PARTICLE_XZ_SPREAD = builder
                .comment("X/Z particle spread for the ash burst. Original KubeJS value was 0.4.")
                .defineInRange("particleXzSpread", 0.4D, 0.0D, 16.0D);
        RUBBER_BAND_PARTICLE_Y_SPREAD = builder
                .comment("Y particle spread for the ash burst. Original KubeJS value was 0.7.")
                .defineInRange("particleYSpread", 0.7D, 0.0D, 16.0D);
        RUBBER_BAND_PARTICLE_SPEED = builder
                .comment("Particle speed for the ash burst. Original KubeJS value was 0.02.")
                .defineInRange("particleSpeed", 0.02D, 0.0D, 8.0D);
        // Volume from 0.0 to 8.0 and, in the next key, pitch from 0.0 to 4.0; both default to 0.8.
        RUBBER_BAND_SOUND_VOLUME = builder
                .comment("Chorus teleport sound volume. Original KubeJS value was 0.8.")
                .defineInRange("soundVolume", 0.8D, 0.0D, 8.0D);
        RUBBER_BAND_SOUND_PITCH = builder
                .comment("Chorus teleport sound pitch. Original KubeJS value was 0.8.")
                .defineInRange("soundPitch", 0.8D, 0.0D, 4.0D);
        builder.pop();

        // The section's two millisecond timers have different caps: ten minutes for the active
        // time and one hour for the cooldown.
        builder.push("deadman_switch");
        DEADMAN_SWITCH_ENABLED = builder
                .comment("Whether Deadman Switch can be activated.")
                .define("enabled", true);
        // The minimum of 1.0 keeps the floor above zero health; the default of 4.0 is two hearts
        // at 2 health per heart.
        DEADMAN_SWITCH_MIN_HEALTH = builder
                .comment("Health floor and activation maximum for Deadman Switch. Original KubeJS value was 4.0, which is 2 hearts.")
                .defineInRange("minHealth", 4.0D, 1.0D, 1024.0D);
        // 7000 ms is 7 seconds; the minimum of 1 ms keeps the window from being 0.
        DEADMAN_SWITCH_ACTIVE_MS = builder
                .comment("How long Deadman Switch remains active, in milliseconds. Original KubeJS value was 7000.")
                .defineInRange("activeMs", 7000, 1, 10 * 60 * 1000);
        // 60000 ms is one minute; the maximum of 60 * 60 * 1000 = 3600000 ms is one hour.
        DEADMAN_SWITCH_COOLDOWN_MS = builder
                .comment("Cooldown after the active window ends, in milliseconds. Original KubeJS value was 60000.")
                .defineInRange("cooldownMs", 60000, 0, 60 * 60 * 1000);
        // The default is a fixed-size single-element list from Arrays.asList; every element must
        // pass isString.
        DEADMAN_SWITCH_EXCLUDED_SOURCE_MSG_IDS = builder
                .comment("Damage source msgIds that Deadman Switch will not block. Original KubeJS default was genericKill.")
                .defineList("excludedSourceMsgIds", Arrays.asList("genericKill"), ArctaniasVaultConfig::isString);
        builder.pop();

        // Two booleans only; the sneak-clear option is a separate switch beside the main enable
        // flag.
        builder.push("blacklist_tagger");
        BLACKLIST_TAGGER_ENABLED = builder
                .comment("Whether Blacklist Tagger can toggle pickup blacklist entries and block matching pickups.")
                .define("enabled", true);
        BLACKLIST_TAGGER_ALLOW_SNEAK_CLEAR = builder
                .comment("If true, sneaking while left-clicking with the tagger in offhand clears all blacklisted pickup items. Original KubeJS behavior was true.")
                .define("allowSneakClear", true);
        builder.pop();

        // The pact keys mix an int member cap, a double range, a millisecond invite lifetime and a
        // tick interval.
        builder.push("arctanian_pacts");
        PACTS_ENABLED = builder
                .comment("Whether Arctanian Pact Provider and Acceptor behavior is enabled.")
                .define("enabled", true);
        // From 1 to 128 members; the default is 4.
        PACT_MAX_MEMBERS = builder
                .comment("Maximum members per pact. Original KubeJS value was 4.")
                .defineInRange("maxMembers", 4, 1, 128);
        PACT_RANGE_BLOCKS = builder
                .comment("Range in blocks used to decide whether a pact member is nearby. Original KubeJS value was 12.")
                .defineInRange("rangeBlocks", 12.0D, 1.0D, 256.0D);
        // 60000 ms is one minute; the maximum is one hour.
        PACT_INVITE_TTL_MS = builder
                .comment("How long pact invites stay valid, in milliseconds. Original KubeJS value was 60000.")
                .defineInRange("inviteTtlMs", 60000, 1, 60 * 60 * 1000);
        // 40 ticks is 2 seconds; the maximum of 1200 ticks is one minute.
        PACT_EFFECT_CHECK_INTERVAL_TICKS = builder
                .comment("How often pact proximity effects refresh, in ticks. Original KubeJS value was 40.")
                .defineInRange("effectCheckIntervalTicks", 40, 1, 1200);
        // The range of -10.0 to 10.0 lets either multiplier be negative; the default here is 0.40
        // and the lone-member default is -0.20.
        PACT_LINKED_ATTACK_MULTIPLIER = builder
                .comment("Attack damage multiplier applied when at least one pact member is nearby. Original KubeJS value was 0.40.")
                .defineInRange("linkedAttackMultiplier", 0.40D, -10.0D, 10.0D);
        PACT_ALONE_ATTACK_MULTIPLIER = builder
                .comment("Attack damage multiplier applied when no pact member is nearby. Original KubeJS value was -0.20.")
                .defineInRange("aloneAttackMultiplier", -0.20D, -10.0D, 10.0D);
        PACT_FRIENDLY_DAMAGE_PROTECTION = builder
                .comment("Whether pact members are prevented from damaging each other. Original KubeJS behavior was true.")
                .define("friendlyDamageProtection", true);
        PACT_NAMETAG_TEAMS_ENABLED = builder
                .comment("Whether pact scoreboard teams/name prefixes are maintained. Original KubeJS behavior was true.")
                .define("nametagTeamsEnabled", true);
        builder.pop();

        // Four feature flags are followed by numeric tuning; the bob amplitude and animation speed
        // together shape the armor stand motion.
        builder.push("arctanian_suit_case");
        SUIT_CASE_ENABLED = builder
                .comment("Whether the Arctanian Suit Case multiblock system is enabled.")
                .define("enabled", true);
        SUIT_CASE_ANIMATION_ENABLED = builder
                .comment("Whether loaded suit armor stands bob up and down. Original KubeJS behavior was true.")
                .define("animationEnabled", true);
        SUIT_CASE_PARTICLES_ENABLED = builder
                .comment("Whether open suit cases spawn dust and enchant field particles while holding armor. Original KubeJS behavior was true.")
                .define("particlesEnabled", true);
        SUIT_CASE_REDSTONE_DARKENING_ENABLED = builder
                .comment("Whether redstone power darkens suit case glass and makes it opaque.")
                .define("redstoneDarkeningEnabled", true);
        SUIT_CASE_BOB_AMPLITUDE = builder
                .comment("Armor stand bob height while a suit is displayed. Original KubeJS value was 0.18.")
                .defineInRange("bobAmplitude", 0.18D, 0.0D, 4.0D);
        // A phase increment added each server tick; at 0.08 the phase reaches 1.0 after 12.5
        // ticks.
        SUIT_CASE_ANIMATION_SPEED = builder
                .comment("Armor stand bob animation phase increase per server tick. Original KubeJS value was 0.08.")
                .defineInRange("animationSpeed", 0.08D, 0.0D, 4.0D);
        // 5 ticks gives four bursts per second; the minimum of 1 keeps the interval from being 0.
        SUIT_CASE_PARTICLE_INTERVAL_TICKS = builder
                .comment("How often open suit cases spawn field particles, in server ticks. Original KubeJS value was 5.")
                .defineInRange("particleIntervalTicks", 5, 1, 1200);
        // The dust size and particle counts are separate keys; the dust count is capped at 1000
        // and the enchant count at 2000.
        SUIT_CASE_DUST_PARTICLE_SIZE = builder
                .comment("Dust particle size for the colored suit case field. Original KubeJS value was 1.45.")
                .defineInRange("dustParticleSize", 1.45D, 0.0D, 16.0D);
        SUIT_CASE_DUST_PARTICLE_COUNT = builder
                .comment("Colored dust particle count per field burst. Original KubeJS value was 10.")
                .defineInRange("dustParticleCount", 10, 0, 1000);
        SUIT_CASE_ENCHANT_PARTICLE_COUNT = builder
                .comment("Enchant particle count per field burst. Original KubeJS value was 45.")
                .defineInRange("enchantParticleCount", 45, 0, 2000);
        // Open and close volumes are separate keys (0.45 and 0.425), while one pitch key serves
        // both sounds.
        SUIT_CASE_OPEN_SOUND_VOLUME = builder
                .comment("Suit case glass door opening sound volume. Original KubeJS value was 0.45.")
                .defineInRange("openSoundVolume", 0.45D, 0.0D, 8.0D);
        SUIT_CASE_CLOSE_SOUND_VOLUME = builder
                .comment("Suit case glass door closing sound volume. Original KubeJS value was 0.425.")
                .defineInRange("closeSoundVolume", 0.425D, 0.0D, 8.0D);
        SUIT_CASE_SOUND_PITCH = builder
                .comment("Suit case glass door sound pitch. Original KubeJS value was 1.0.")
                .defineInRange("soundPitch", 1.0D, 0.0D, 4.0D);
        builder.pop();

        // This "client" section is part of this spec; the two keys define texture swap switches,
        // both true by default.
        builder.push("client");
        ENABLE_CUSTOM_TITLE_SCREEN = builder
                .comment("Whether the title screen panorama overlay texture is swapped for the Galtalin one.")
                .define("enableCustomTitleScreen", true);
        ENABLE_CUSTOM_GUI = builder
                .comment("Whether the widget and accessibility textures are swapped for the Galtalin ones.")
                .define("enableCustomGui", true);
        builder.pop();

        // Defined after the client section; section order here sets only where the keys appear in
        // the file, since each key is addressed by its section path.
        builder.push("the_witness");
        THE_WITNESS_ENABLED = builder
                .comment("Whether The Witness can record player item movement logs.")
                .define("enabled", true);
        // From 1 to 10000 events; the default is 200.
        THE_WITNESS_MAX_EVENTS = builder
                .comment("Maximum number of events The Witness stores before the log is considered full. Original KubeJS value was 200.")
                .defineInRange("maxEvents", 200, 1, 10000);
        // 75 ms between rechecks, allowed from 1 ms to one minute.
        THE_WITNESS_RECHECK_DELAY_MS = builder
                .comment("Delay between container inventory rechecks in milliseconds. Original KubeJS value was 75.")
                .defineInRange("recheckDelayMs", 75, 1, 60000);
        // 1500 ms is 1.5 seconds; the range is 1 to 60000 ms.
        THE_WITNESS_CONTAINER_CLICK_MEMORY_MS = builder
                .comment("How long a clicked container block is remembered so opened inventories can be labeled. Original KubeJS value was 1500.")
                .defineInRange("containerClickMemoryMs", 1500, 1, 60000);
        THE_WITNESS_RECORD_PICKUPS = builder
                .comment("Whether The Witness records item pickups. Original KubeJS behavior was true.")
                .define("recordPickups", true);
        THE_WITNESS_RECORD_DROPS = builder
                .comment("Whether The Witness records dropped items. Original KubeJS behavior was true.")
                .define("recordDrops", true);
        // All three record flags default to true and are read independently.
        THE_WITNESS_RECORD_CONTAINER_MOVES = builder
                .comment("Whether The Witness records items taken out of or put into containers by comparing player inventory totals. Original KubeJS behavior was true.")
                .define("recordContainerMoves", true);
        builder.pop();

        // Must stay after the last pop, so that the builder's path is back at the root and every
        // define above is included.
        SPEC = builder.build();
    }

    /**
     * The element validator passed to each defineList call. It accepts only String instances, so
     * numbers, tables or null entries in a TOML list fail, because instanceof is false for null.
     */
    private static boolean isString(Object value) {
        return value instanceof String;
    }
}
