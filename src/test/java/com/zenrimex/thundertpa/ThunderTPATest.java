/*
 * End-to-end tests of the plugin. Each test boots a fresh ConsoleServer on a temporary plugins
 * folder, types player and console lines, then checks the plain text each player received and
 * their x position. A wait advances scheduler ticks at once, twenty per second, so countdowns and
 * expiry run without real time passing.
 */
package com.zenrimex.thundertpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts the stand-in server with the plugin from plugin.yml and types lines as players
 * do. Alice stands at x 0, Bob at x 100.
 */
class ThunderTPATest {

    /**
     * Each test gets a new directory as its plugins folder, so config edits never carry over
     * between tests.
     */
    @TempDir
    Path dir;
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // The constructor also points Bukkit at this server, which replaces the previous test's
        // server.
        server = new ConsoleServer(getClass().getClassLoader(), dir.toFile());
        type("join Alice", "join Bob world 100 64 0");
    }

    private void type(String... lines) {
        for (String line : lines) server.type(line);
    }

    /**
     * All messages are joined with newlines, so endsWith checks the latest message and contains
     * finds any earlier one.
     */
    private String said(String name) {
        return Bukkit.getPlayerExact(name).getReceived().stream()
                .map(PlainTextComponentSerializer.plainText()::serialize).collect(Collectors.joining("\n"));
    }

    private double x(String name) {
        return Bukkit.getPlayerExact(name).getLocation().getX();
    }

    /**
     * Edits config.yml by plain text replacement, then reloads from the console, which holds every
     * permission. If from is not found, the file stays unchanged and no error is raised.
     */
    private void config(String from, String to) throws IOException {
        Path file = dir.resolve("ThunderTPA/config.yml");
        Files.writeString(file, Files.readString(file).replace(from, to));
        type("console /tpadmin reload");
    }

    /**
     * The first component with a click action is taken as the accept button, and its value is
     * typed as Bob's line, so it must be a slash command. After three waited seconds Alice has
     * seen the countdown from 3 to 1 but is still at x 0; one more second moves her to Bob's 100.
     */
    @Test
    void acceptButtonCountsDownThenMovesSender() {
        type("Alice /tpa Bob");
        Component buttons = Bukkit.getPlayerExact("Bob").getReceived().stream()
                .filter(line -> line.clickEvent() != null).findFirst().orElseThrow();
        type("Bob " + buttons.clickEvent().value(), "wait 3");
        assertTrue(said("Alice").endsWith("Teleporting in 3...\n[TPA] Teleporting in 2...\n[TPA] Teleporting in 1..."));
        assertEquals(0, x("Alice"));
        type("wait 1");
        assertEquals(100, x("Alice"));
        assertTrue(said("Alice").endsWith("Teleported!"));
    }

    /**
     * After /tpahere it is Bob who moves, from 100 to Alice's 0, while Alice stays where she is.
     */
    @Test
    void tpahereMovesTarget() {
        type("Alice /tpahere Bob", "Bob /tpaccept", "wait 4");
        assertEquals(0, x("Bob"));
        assertEquals(0, x("Alice"));
    }

    /**
     * A denied request is gone, so the accept that follows finds nothing.
     */
    @Test
    void denyEndsRequest() {
        type("Alice /tpa Bob", "Bob /tpdeny", "Bob /tpaccept");
        assertTrue(said("Alice").endsWith("Bob denied your request."));
        assertTrue(said("Bob").endsWith("You have no pending requests."));
    }

    /**
     * Bob is told about the cancel, and the request is removed.
     */
    @Test
    void cancelEndsRequest() {
        type("Alice /tpa Bob", "Alice /tpacancel", "Bob /tpaccept");
        assertTrue(said("Bob").contains("Alice cancelled their request."));
        assertTrue(said("Bob").endsWith("You have no pending requests."));
    }

    /**
     * The first toggle makes Bob refuse requests; the second one lets them through again.
     */
    @Test
    void toggleRefusesRequestsUntilToggledBack() {
        type("Bob /tpatoggle", "Alice /tpa Bob");
        assertTrue(said("Alice").endsWith("Bob doesn't accept teleport requests."));
        type("Bob /tpatoggle", "Alice /tpa Bob");
        assertTrue(said("Alice").endsWith("Request sent to Bob. It expires in 60 seconds."));
    }

    /**
     * Bob is not op and lacks tpa.all. Once Alice is op she reaches Bob and Carol, hence 2
     * players. Only Carol accepts, so she moves from 50 to 0 while Bob stays at 100.
     */
    @Test
    void tpaallAsksEveryoneAndPullsWhoAccepts() {
        type("join Carol world 50 64 0", "Bob /tpaall");
        assertTrue(said("Bob").endsWith("You don't have permission to do that."));
        type("op Alice", "Alice /tpaall", "Carol /tpaccept", "wait 4");
        assertTrue(said("Alice").contains("Request sent to 2 players."));
        assertTrue(said("Bob").contains("Alice asks everyone to teleport to them."));
        assertEquals(0, x("Carol"));
        assertEquals(100, x("Bob"));
    }

    /**
     * After the teleport, Alice's /back returns her to x 0, where she stood before. Bob never
     * teleported, so he has nothing stored. After he dies at 100 and walks to 130, /back takes him
     * to 100, the spot where he died.
     */
    @Test
    void backReturnsAfterTeleportAndAfterDeath() {
        type("Alice /tpa Bob", "Bob /tpaccept", "wait 4", "Alice /back");
        assertEquals(0, x("Alice"));
        type("Bob /back");
        assertTrue(said("Bob").endsWith("You have no location to go back to."));
        type("die Bob", "move Bob 130 64 0", "Bob /back");
        assertEquals(100, x("Bob"));
    }

    /**
     * With the delay set to 0, the accept moves Alice at once, without any wait typed.
     */
    @Test
    void reloadAppliesChangedConfig() throws IOException {
        type("Bob /tpadmin reload");
        assertTrue(said("Bob").endsWith("You don't have permission to do that."));
        config("teleport-delay-seconds: 3", "teleport-delay-seconds: 0");
        type("Alice /tpa Bob", "Bob /tpaccept");
        assertEquals(100, x("Alice"));
    }

    @Test
    void helpShowsOnlyPermittedCommands() {
        type("Bob /tpahelp", "op Alice", "Alice /tpahelp");
        assertTrue(said("Bob").contains("/tpa <player> - Send a teleport request to a player."));
        assertFalse(said("Bob").contains("/tpaall"));
        assertFalse(said("Bob").contains("/tpadmin"));
        assertTrue(said("Alice").contains("/tpaall"));
        assertTrue(said("Alice").contains("/tpadmin reload"));
    }

    /**
     * The timeout is 60 seconds: after 59 waited seconds the request is still alive, and the 60th
     * expires it for both sides.
     */
    @Test
    void requestExpiresAfterTimeout() {
        type("Alice /tpa Bob", "wait 59");
        assertFalse(said("Bob").contains("expired"));
        type("wait 1", "Bob /tpaccept");
        assertTrue(said("Alice").endsWith("Your request to Bob has expired."));
        assertTrue(said("Bob").contains("The request from Alice has expired."));
        assertTrue(said("Bob").endsWith("You have no pending requests."));
    }

    /**
     * The point 0.5, 0.9 still floors to block 0, 0, so the countdown goes on; x 3 is another
     * block, so the countdown is cancelled and Alice stays at 3.
     */
    @Test
    void leavingTheBlockCancelsCountdownButMovingWithinItDoesNot() {
        type("Alice /tpa Bob", "Bob /tpaccept", "move Alice 0.5 64 0.9", "wait 1");
        assertFalse(said("Alice").contains("cancelled"));
        type("move Alice 3 64 0", "wait 4");
        assertTrue(said("Alice").endsWith("Teleport cancelled: you moved."));
        assertEquals(3, x("Alice"));
    }

    /**
     * Requests do not survive a quit and rejoin. In the second half Bob is the one moving to
     * Alice, and her quitting during the countdown leaves him at 100.
     */
    @Test
    void quitClearsRequests() {
        type("Alice /tpa Bob", "quit Alice", "join Alice", "Bob /tpaccept");
        assertTrue(said("Bob").endsWith("You have no pending requests."));
        type("Bob /tpa Alice", "Alice /tpaccept", "quit Alice", "wait 4");
        assertEquals(100, x("Bob"));
    }

    /**
     * The second request falls within the 10-second cooldown, so it is refused before it reaches
     * Carol.
     */
    @Test
    void cooldownRefusesSecondRequest() {
        type("join Carol", "Alice /tpa Bob", "Alice /tpa Carol");
        assertTrue(said("Alice").endsWith("seconds before sending another request."));
        assertFalse(said("Carol").contains("Alice"));
    }

    /**
     * The cooldown is off and Bob's queue is capped at one, so Alice's request fills it and Carol
     * is refused. Alice's new request to Carol replaces her one to Bob, so Bob has nothing left
     * and Carol's accept answers Alice.
     */
    @Test
    void fullQueueRefusesAndNewRequestReplacesOld() throws IOException {
        config("cooldown-seconds: 10", "cooldown-seconds: 0");
        config("max-requests-received: 5", "max-requests-received: 1");
        type("join Carol", "Alice /tpa Bob", "Carol /tpa Bob");
        assertTrue(said("Carol").endsWith("Bob has too many pending requests."));
        type("Alice /tpa Carol", "Bob /tpaccept", "Carol /tpaccept");
        assertTrue(said("Bob").endsWith("You have no pending requests."));
        assertTrue(said("Carol").endsWith("You accepted the request from Alice."));
    }

    /**
     * Three requests reach Bob, from Alice, Carol and Dave in that order. Naming Alice answers
     * hers; a bare accept then takes Dave, the newest, not Carol. Eve sent nothing, and Alice
     * received nothing.
     */
    @Test
    void acceptPicksNamedSenderOrNewest() {
        type("join Carol", "join Dave", "Alice /tpa Bob", "Carol /tpa Bob", "Dave /tpa Bob", "Bob /tpaccept Alice");
        assertTrue(said("Alice").endsWith("Bob accepted your request."));
        type("Bob /tpaccept");
        assertTrue(said("Dave").endsWith("Bob accepted your request."));
        assertFalse(said("Carol").contains("accepted"));
        type("Bob /tpaccept Eve", "Alice /tpaccept");
        assertTrue(said("Bob").endsWith("You have no request from Eve."));
        assertTrue(said("Alice").endsWith("You have no pending requests."));
    }

    /**
     * With cross-world teleport off, the request to the target in the nether is refused without
     * starting the cooldown, which is why the request to Bob right after still goes out.
     */
    @Test
    void crossWorldRequestsRefusedWhenDisabled() throws IOException {
        config("cross-world-teleport: true", "cross-world-teleport: false");
        type("join Carol nether 0 64 0", "Alice /tpa Carol", "Alice /tpa Bob");
        assertTrue(said("Alice").contains("Carol is in another world."));
        assertTrue(said("Alice").endsWith("Request sent to Bob. It expires in 60 seconds."));
    }

    /**
     * The console is turned away before any request is made, so Bob hears nothing; a bare /tpa
     * prints the usage, and an unknown name gets the not-online message.
     */
    @Test
    void tpaRefusesConsoleMissingArgumentAndOfflineTarget() {
        type("console /tpa Bob", "Alice /tpa", "Alice /tpa Nobody");
        assertTrue(said("Bob").isEmpty());
        assertTrue(said("Alice").endsWith("/tpa <player>\n[TPA] Nobody is not online."));
    }
}
