/*
 * Runs one ordered scenario against a single server started in a temporary game directory. The
 * directory holds two copper dusts from different mods, a thermal oil bucket whose remainder is
 * the thermal dust, and two recipes. Tests run in @Order sequence and share the server, the
 * player's inventory and the config files, so each depends on what the earlier ones left: the
 * startup scan, given items, op state and config edits. console clears the captured output first,
 * so each assertion sees only its own lines' output.
 */
package com.github.Beltemex.kaminas_unified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Drives each job through one stand-in server, as a player and the server would. Two dusts from
 * different mods share no tag, so only the automatic scan groups them, mekanism's first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {
    /**
     * Receives everything the server prints.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    private static Path gameDir;
    private static Main server;

    @BeforeAll
    static void start() throws Exception {
        gameDir = Files.createTempDirectory("server");
        Files.writeString(gameDir.resolve("items.txt"), """
                mekanism:dust_copper name=Copper_Dust #c:dusts/copper
                thermal:copper_dust name=Copper_Dust #c:dusts/copper_powder
                thermal:oil_bucket stack=1 remainder=thermal:copper_dust
                """);
        // Read as kind, recipe ID, result, count, then for shaped recipes width and height, then
        // inputs: the gear makes 4 thermal dust from thermal dust and redstone, and the oil recipe
        // makes coal from the bucket.
        Files.writeString(gameDir.resolve("recipes.txt"), """
                shaped test:gear thermal:copper_dust 4 2 1 thermal:copper_dust minecraft:redstone
                shapeless test:oil minecraft:coal 1 thermal:oil_bucket
                """);
        // Autoflush pushes each printed line into OUTPUT before console reads it.
        server = Main.start(gameDir, new PrintStream(OUTPUT, true));
    }

    private static String console(String... lines) throws Exception {
        OUTPUT.reset();
        for (String line : lines) server.console(line);
        return OUTPUT.toString();
    }

    /**
     * Plain text replacement; if from is not in the file, it is left unchanged without an error,
     * and only a later assertion shows it.
     */
    private static void editLocalConfig(String from, String to) throws Exception {
        Path config = gameDir.resolve("config/kaminas_unified-local.toml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    @Order(1)
    void startupWritesConfigsAndScanAppendsGroup() throws Exception {
        // The local config is written at startup with scanning on.
        assertTrue(Files.readString(gameDir.resolve("config/kaminas_unified-local.toml")).contains("scan = true"));
        String auto = Files.readString(gameDir.resolve("config/kaminas-unified-auto.toml"));
        assertTrue(auto.contains("[copper_dust]") && auto.indexOf("mekanism:dust_copper") < auto.indexOf("thermal:copper_dust"), auto);
    }

    @Test
    @Order(2)
    void dkidShowsHandItemAndTags() throws Exception {
        // Nothing has been given yet.
        assertEquals("Your main hand is empty.\n", console("/dkid"));
        // give does not canonicalize, so the hand still shows the thermal dust and its own tag.
        assertTrue(console("give thermal:copper_dust 2", "/dkid hand").endsWith("Id: thermal:copper_dust\nTag: c:dusts/copper_powder\n"));
        assertTrue(console("/dkid help").startsWith("Usage: /dkid [hand|inventory|hotbar|rescan|help]."));
    }

    @Test
    @Order(3)
    void dkidListsInventoryAndHotbar() throws Exception {
        // With the dust in slot 0, coal and the seven separate diamond gives fill the nine hotbar
        // slots, so redstone lands in slot 9, outside the hotbar.
        console("give minecraft:coal", "give minecraft:diamond", "give minecraft:diamond", "give minecraft:diamond",
                "give minecraft:diamond", "give minecraft:diamond", "give minecraft:diamond", "give minecraft:diamond", "give minecraft:redstone");
        assertTrue(console("/dkid inventory").contains("minecraft:diamond\nminecraft:redstone\n"));
        assertFalse(console("/dkid hotbar").contains("redstone"));
    }

    @Test
    @Order(4)
    void loginAndPickupMakeInventoryCanonical() throws Exception {
        // Logging in rewrites slot 0's thermal dust to the mekanism dust.
        assertTrue(console("login").contains("0=2 mekanism:dust_copper"));
        // The pickup fills slot 10, after redstone in slot 9, and is canonical on arrival.
        assertTrue(console("pickup thermal:copper_dust 3").contains("10=3 mekanism:dust_copper"));
    }

    @Test
    @Order(5)
    void droppedItemBecomesCanonical() throws Exception {
        // Redstone is in no group, so it drops unchanged.
        assertEquals("Dropped 5 mekanism:dust_copper\n", console("drop thermal:copper_dust 5"));
        assertEquals("Dropped 5 minecraft:redstone\n", console("drop minecraft:redstone 5"));
    }

    @Test
    @Order(6)
    void rebuiltRecipeCraftsWithEquivalentAndRemaindersAreCanonical() throws Exception {
        // The gear recipe was written with thermal dust but accepts the mekanism dust, and its
        // thermal result comes out canonical.
        assertEquals("Result: 4 mekanism:dust_copper; remainders: none\n", console("craft 2 1 mekanism:dust_copper minecraft:redstone"));
        // The bucket's thermal dust remainder comes back as the mekanism dust.
        assertEquals("Result: 1 minecraft:coal; remainders: 1 mekanism:dust_copper\n", console("craft 1 1 thermal:oil_bucket"));
    }

    @Test
    @Order(7)
    void creativeTabsAndJeiHideReplacedItems() throws Exception {
        // The creative tabs and JEI list only the canonical dust.
        for (String shown : new String[] {console("tab ingredients"), console("tab search"), console("jei")}) {
            assertTrue(shown.contains("mekanism:dust_copper") && !shown.contains("thermal:copper_dust"), shown);
        }
    }

    @Test
    @Order(8)
    void rescanNeedsGameMasterAndScanning() throws Exception {
        assertEquals("Automatic item scan completed.\n", console("/dkid rescan"));
        // After deop the node's requirement fails, so the dispatcher reports an unknown command
        // instead of running it.
        assertTrue(console("deop", "/dkid rescan").contains("[failure] Unknown or incomplete command"));
        editLocalConfig("scan = true", "scan = false");
        // op restores permission and reload reads the edited file, so the failure now comes from
        // scanning being off, not from permission.
        assertTrue(console("op", "reload", "/dkid rescan").endsWith("[failure] Automatic scanning is disabled in the mod configuration.\n"));
    }

    @Test
    @Order(9)
    void reloadAppliesManualGroupsAndRestoresJei() throws Exception {
        // A manual group with gold first makes gold canonical for copper ingots.
        editLocalConfig("groups = []", "groups = [\"metal = minecraft:gold_ingot, minecraft:copper_ingot\"]");
        editLocalConfig("unification = true", "unification = false");
        // With unification off, the automatic dust group no longer applies, so JEI shows thermal
        // dust again, while the manual group still hides copper ingots.
        assertTrue(console("reload", "drop minecraft:copper_ingot").contains("Dropped 1 minecraft:gold_ingot"));
        String jei = console("jei");
        assertTrue(jei.contains("thermal:copper_dust") && !jei.contains("minecraft:copper_ingot"), jei);
    }

    @Test
    @Order(10)
    void datapackReloadReadsAutoFileAndRefreshesRecipes() throws Exception {
        Path auto = gameDir.resolve("config/kaminas-unified-auto.toml");
        // Charcoal is listed first, so it becomes canonical for coal once unification is back on.
        Files.writeString(auto, Files.readString(auto) + "\n[coal]\nitems = [\"minecraft:charcoal\", \"minecraft:coal\"]\n");
        editLocalConfig("unification = false", "unification = true");
        // Replacing the recipes removes the gear recipe, which is why the last craft finds no
        // match.
        Files.writeString(gameDir.resolve("recipes.txt"), "shapeless test:new minecraft:coal 2 minecraft:emerald\n");
        // The reload confirmation is stripped so only the craft result is compared.
        assertEquals("Result: 2 minecraft:charcoal; remainders: none\n", console("reload", "craft 1 1 minecraft:emerald").replace("Reloaded.\n", ""));
        assertEquals("No recipe matches.\n", console("craft 2 1 mekanism:dust_copper minecraft:redstone"));
    }

    @Test
    @Order(11)
    void configReloadAloneEndsGroupInRecipes() throws Exception {
        editLocalConfig("unification = true", "unification = false");
        // Re-reading only the config turns unification off, and the coal recipe's output goes back
        // to coal without a datapack reload.
        assertEquals("Config reloaded.\nResult: 2 minecraft:coal; remainders: none\n", console("reload config", "craft 1 1 minecraft:emerald"));
    }

    @Test
    @Order(12)
    void stoppingLogsCanonicalizedRecipeOutputs() throws Exception {
        // The session summary is logged to standard error, so that stream is captured and restored
        // in finally even if stopping throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            console("stop");
        } finally {
            System.setErr(err);
        }
        // (?s) lets .* cross line breaks, and the count must be at least 1.
        assertTrue(log.toString().matches("(?s).*Canonicalized [1-9]\\d* recipe output stacks during this server session.*"), log.toString());
    }
}
