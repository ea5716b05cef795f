/*
 * Runs a BedWars lobby on top of the BedWars plugin API: at enable it loads prefixed arena worlds
 * as void worlds, parses modes and the lobby spawn from config, applies the lobby world rules, and
 * spawns clickable Mannequin NPCs 40 ticks later. The hotbar compass, the mode menu, NPC clicks or
 * hits and /bwplay all end in joinMode, which picks a waiting game with room for the player's
 * party. The shared state is the modes map, lobbySpawn and two data keys that tag kit items and
 * NPCs. reload runs before the listeners are registered, so lobbySpawn is set before any handler
 * reads it. The protection handlers act only where inLobby holds.
 */
package tech.quavonex.bedwars;

import com.destroystokyo.paper.profile.ProfileProperty;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.screamingsandals.bedwars.api.BedwarsAPI;
import org.screamingsandals.bedwars.api.game.Game;
import org.screamingsandals.bedwars.api.game.GameStatus;

/**
 * BedWars lobby: a protected lobby world with a hotbar compass + mode menu and
 * Mannequin NPCs configured in config.yml, which route players into the
 * configured BedWars games by mode.
 */
public final class QuavonexBedwars extends JavaPlugin implements Listener {

    /**
     * Turns ampersand colour codes such as "&a" into components, and is used for every piece of
     * text that comes from config or from the kit and menu labels.
     */
    static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    /**
     * id is the lowercased config key, and games holds BedWars game names that findGame matches
     * without regard to case.
     */
    record Mode(String id, String display, Material icon, List<String> games) {}

    /**
     * Empty world generator: used for the arena worlds and as this plugin's
     * default world generator.
     */
    public static final class VoidGenerator extends ChunkGenerator {
        // inherits the plain base-class behavior
    }

    /**
     * Returns a void generator for every world that asks this plugin for one, whatever its name or
     * generator id.
     */
    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        return new VoidGenerator();
    }

    /**
     * Tags the kit items with "menu" or "hub" (read by onInteract) and the menu icons with
     * "mode:<id>".
     */
    private NamespacedKey itemKey;
    /**
     * Marks spawned NPCs, and its value is the mode a click or hit on that NPC joins.
     */
    private NamespacedKey npcKey;
    /**
     * Keyed by lowercased mode id, and its insertion order sets the order of the icons in the
     * menu.
     */
    private final Map<String, Mode> modes = new LinkedHashMap<>();
    /**
     * Its world is null when the configured lobby world is not loaded, so each use checks
     * getWorld() first.
     */
    private Location lobbySpawn;

    @Override
    public void onEnable() {
        // Must run before loadArenaWorlds, which already reads arena-world-prefix from the config.
        saveDefaultConfig();
        itemKey = new NamespacedKey(this, "item");
        npcKey = new NamespacedKey(this, "npc");
        // Arena worlds are loaded before reload so that parseLoc can resolve a lobby or NPC world
        // that is one of them.
        loadArenaWorlds();
        reload();
        getServer().getPluginManager().registerEvents(this, this);
        if (getServer().getPluginManager().isPluginEnabled("BedWars")) {
            getServer().getPluginManager().registerEvents(new PartyGroups(this), this);
        }
        // sendToHub sends on this channel, and sending fails unless the channel is registered as
        // outgoing here.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        // our PlaceholderAPI expansion, registered only when PlaceholderAPI is present
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new Placeholders(this).register();
        }
        // NPC spawning is deferred by 40 ticks (about two seconds at 20 ticks per second) instead
        // of running inside onEnable.
        getServer().getScheduler().runTaskLater(this, this::spawnNpcs, 40L);
    }

    /**
     * Rebuilds modes and lobbySpawn from a fresh copy of the config, but it does not respawn NPCs;
     * the reload command calls spawnNpcs itself.
     */
    void reload() {
        reloadConfig();
        modes.clear();
        ConfigurationSection ms = getConfig().getConfigurationSection("modes");
        if (ms != null) {
            for (String id : ms.getKeys(false)) {
                ConfigurationSection m = ms.getConfigurationSection(id);
                // An unknown icon name makes matchMaterial return null, and the mode then falls
                // back to WHITE_BED.
                Material icon = Material.matchMaterial(m.getString("icon", "WHITE_BED"));
                // Both the key and the id are lowercased, so keys that differ only in case collide
                // and the later one wins.
                modes.put(id.toLowerCase(Locale.ROOT), new Mode(id.toLowerCase(Locale.ROOT),
                        m.getString("display", id), icon == null ? Material.WHITE_BED : icon, m.getStringList("games")));
            }
        }
        // The default "0;100;0;0;0" gives x=0, y=100, z=0 with yaw and pitch 0 in the world named
        // "world".
        lobbySpawn = parseLoc(getConfig().getString("lobby.world", "world"), getConfig().getString("lobby.spawn", "0;100;0;0;0"));

        // Lobby niceties: always day, clear sky, no mob spawning, and an optional
        // spawn-centered worldborder. Re-applied on every reload.
        World lw = lobbySpawn.getWorld();
        // Protection defaults to on when lobby.protect is absent.
        if (lw != null && getConfig().getBoolean("lobby.protect", true)) {
            lw.setGameRule(GameRules.ADVANCE_TIME, false);
            lw.setGameRule(GameRules.ADVANCE_WEATHER, false);
            lw.setGameRule(GameRules.SPAWN_MOBS, false);
            lw.setTime(6000);
            lw.setStorm(false);
            lw.setThundering(false);
            // the lobby spawn also becomes the world's spawn point
            lw.setSpawnLocation(lobbySpawn);
        }
        // A value of 0 or less leaves the border alone; 200 gives a 200-block square centred on
        // the spawn's x and z.
        double border = getConfig().getDouble("lobby.border-size", 0);
        if (lw != null && border > 0) {
            WorldBorder wb = lw.getWorldBorder();
            wb.setCenter(lobbySpawn.getX(), lobbySpawn.getZ());
            wb.setSize(border);
            // With zero warning distance and zero damage, the border only blocks players and never
            // hurts them.
            wb.setWarningDistance(0);
            wb.setDamageAmount(0);
        }
    }

    /**
     * Parses "x;y;z[;yaw[;pitch]]", with a missing yaw or pitch becoming 0; "10.5;64;-3;90" gives
     * yaw 90 and pitch 0. Fewer than three parts or a non-number throws, and the world is null
     * when it is not loaded.
     */
    private Location parseLoc(String world, String s) {
        String[] p = s.split(";");
        World w = Bukkit.getWorld(world);
        return new Location(w, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                p.length > 3 ? Float.parseFloat(p[3]) : 0f, p.length > 4 ? Float.parseFloat(p[4]) : 0f);
    }

    /**
     * Loads every world folder whose name starts with the configured arena
     * prefix (in the level's dimensions folder or the world container) as a void
     * world with time, weather and mob spawning frozen and auto-save off. Worlds
     * that are already loaded are skipped.
     */
    private void loadArenaWorlds() {
        String prefix = getConfig().getString("arena-world-prefix", "bw-");
        SortedSet<String> names = new TreeSet<>();
        // Uses the first loaded world's name as the level folder, or "world" when no world is
        // loaded yet.
        String level = Bukkit.getWorlds().isEmpty() ? "world" : Bukkit.getWorlds().get(0).getName();
        // Scans two roots; the TreeSet drops a name found in both and loads the worlds in
        // alphabetical order.
        for (File root : new File[] {
                new File(getServer().getWorldContainer(), level + "/dimensions/minecraft"),
                getServer().getWorldContainer()}) {
            // listFiles returns null when the folder does not exist, and that root is then
            // skipped.
            File[] dirs = root.listFiles(File::isDirectory);
            if (dirs == null) continue;
            for (File d : dirs) if (d.getName().startsWith(prefix)) names.add(d.getName());
        }
        int n = 0;
        for (String name : names) {
            if (Bukkit.getWorld(name) != null) continue;      // already loaded / up
            World w = new WorldCreator(name)
                    .environment(World.Environment.NORMAL)
                    .generator(new VoidGenerator())
                    .generateStructures(false)
                    .createWorld();
            // A failed createWorld is logged and not counted.
            if (w == null) { getLogger().warning("Could not load arena world " + name); continue; }
            w.setGameRule(GameRules.ADVANCE_TIME, false);
            w.setGameRule(GameRules.ADVANCE_WEATHER, false);
            w.setGameRule(GameRules.SPAWN_MOBS, false);
            w.setGameRule(GameRules.SHOW_ADVANCEMENT_MESSAGES, false);
            w.setTime(6000);
            w.setStorm(false);
            // Auto-save is off, so block changes made during games are not written back to the
            // arena folders by saves.
            w.setAutoSave(false);
            n++;
        }
        // n counts only worlds created in this call, not the ones that were already loaded.
        getLogger().info("Loaded " + n + " arena world(s) with prefix '" + prefix + "'");
    }

    /** Joins the fullest waiting game of the mode that still has room for the
     *  player's whole party. If none fits, the player is told so instead. */
    boolean joinMode(Player p, String modeId) {
        // NPC modes are stored as written in config, and lowercasing here lets them match the
        // lowercased keys.
        Mode m = modes.get(modeId.toLowerCase(Locale.ROOT));
        if (m == null) { p.sendMessage(Component.text("Unknown mode: " + modeId, NamedTextColor.RED)); return false; }
        BedwarsAPI api = BedwarsAPI.getInstance();
        if (api.isPlayerPlayingAnyGame(p)) { p.sendMessage(Component.text("You are already in a game.", NamedTextColor.RED)); return false; }
        // need is the number of players in the caller's party, so the whole group must fit in one
        // game.
        int need = PartyGroups.groupSize(p);
        Game best = null;
        for (String name : m.games()) {
            Game g = findGame(name);
            if (g == null || g.getStatus() != GameStatus.WAITING) continue;
            // With max 8, 6 connected and a party of 3, 6+3=9 exceeds 8 and the game is skipped.
            if (g.countConnectedPlayers() + need > g.getMaxPlayers()) continue;
            // The strict comparison means that on a tie the earlier game in the mode's list is
            // kept.
            if (best == null || g.countConnectedPlayers() > best.countConnectedPlayers()) best = g;
        }
        if (best == null) {
            p.sendMessage(LEGACY.deserialize(need > 1
                    ? "&cNo " + m.display() + "&c game has room for your party of " + need + " right now - try again in a moment."
                    : "&cNo " + m.display() + "&c game is available right now - try again in a moment."));
            // Callers ignore the return value; the player has already been told why the join
            // failed.
            return false;
        }
        best.joinToGame(p);
        return true;
    }

    /**
     * Scans every BedWars game, returns the first whose name matches without regard to case, or
     * null when none does.
     */
    Game findGame(String name) {
        for (Game g : BedwarsAPI.getInstance().getGames())
            if (g.getName().equalsIgnoreCase(name)) return g;
        return null;
    }

    /**
     * Counts connected players in every game of the mode whatever its status; names that match no
     * game add nothing.
     */
    int modePlayers(Mode m) {
        int c = 0;
        for (String name : m.games()) {
            Game g = findGame(name);
            if (g != null) c += g.countConnectedPlayers();
        }
        return c;
    }

    /**
     * Returns the live map that reload clears in place, not a copy.
     */
    Map<String, Mode> modes() { return modes; }

    /**
     * Builds a tagged item: italic is switched off because the client shows custom names and lore
     * in italics by default, and id goes into the data container under itemKey.
     */
    private ItemStack item(Material mat, String name, String id, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.displayName(LEGACY.deserialize(name).decoration(TextDecoration.ITALIC, false));
        List<Component> l = new ArrayList<>();
        for (String s : lore) l.add(LEGACY.deserialize(s).decoration(TextDecoration.ITALIC, false));
        meta.lore(l);
        meta.getPersistentDataContainer().set(itemKey, PersistentDataType.STRING, id);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Players in a game are left untouched; others get adventure mode unless they are in creative
     * or spectator, an empty inventory, the compass in slot 0 and the bed in slot 8, and full
     * health and food.
     */
    void giveLobbyKit(Player p) {
        if (BedwarsAPI.getInstance().isPlayerPlayingAnyGame(p)) return;
        if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR)
            p.setGameMode(GameMode.ADVENTURE);
        p.getInventory().clear();
        p.getInventory().setItem(0, item(Material.COMPASS, "&a&lPlay BedWars &7(Right-click)", "menu",
                "&7Pick a mode and jump into a game"));
        p.getInventory().setItem(8, item(Material.RED_BED, "&c&lBack to Lobby &7(Right-click)", "hub",
                "&7Return to the network's lobby"));
        p.getInventory().setHeldItemSlot(0);
        // requireNonNull throws if the player has no max-health attribute.
        p.setHealth(Objects.requireNonNull(p.getAttribute(Attribute.MAX_HEALTH)).getValue());
        p.setFoodLevel(20);
        p.setSaturation(20f);
        p.setFireTicks(0);
    }

    // ---- mode menu -----------------------------------------------------------

    private static final class MenuHolder implements InventoryHolder {
        Inventory inv;
        final Map<Integer, String> slots = new HashMap<>();
        public Inventory getInventory() { return inv; }
    }

    void openMenu(Player p) {
        MenuHolder h = new MenuHolder();
        // 27 slots give three rows, and the layout fills the middle row: 10, 12, 14 and 16 first,
        // then 11, 13 and 15.
        h.inv = Bukkit.createInventory(h, 27, LEGACY.deserialize("&8Play BedWars"));
        int[] layout = {10, 12, 14, 16, 11, 13, 15};
        int i = 0;
        for (Mode m : modes.values()) {
            // Only the first seven modes get an icon, and any further ones are left out of the
            // menu.
            if (i >= layout.length) break;
            int waiting = 0;
            for (String g : m.games()) {
                Game game = findGame(g);
                if (game != null && game.getStatus() == GameStatus.WAITING) waiting++;
            }
            h.inv.setItem(layout[i], item(m.icon(), m.display(), "mode:" + m.id(),
                    "&7Players: &e" + modePlayers(m),
                    "&7Open games: &e" + waiting + "&7/&e" + m.games().size(), "",
                    "&aClick to play!"));
            // Clicks are resolved through this slot map, not through the item's tag.
            h.slots.put(layout[i], m.id());
            i++;
        }
        p.openInventory(h.inv);
    }

    // ---- hub / NPCs ----------------------------------------------------------

    void sendToHub(Player p) {
        // Writes the proxy's "Connect" message: the subcommand, then the target server name, which
        // defaults to "lobby". Any failure is only logged.
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeUTF("Connect");
            out.writeUTF(getConfig().getString("lobby.network-lobby-server", "lobby"));
            p.sendPluginMessage(this, "BungeeCord", b.toByteArray());
        } catch (Exception e) { getLogger().warning("Could not send " + p.getName() + " to the hub: " + e); }
    }

    /** (Re)spawn the configured NPCs as Mannequins. Previously spawned ones
     *  (tagged with the npc key) are removed first. */
    void spawnNpcs() {
        // Removes every tagged entity in all loaded worlds first, so calling this again does not
        // leave duplicates.
        for (World w : Bukkit.getWorlds())
            for (Entity e : w.getEntities())
                if (e.getPersistentDataContainer().has(npcKey)) e.remove();
        // Each entry may give mode, world, location, name, description, skin-value and
        // skin-signature.
        List<Map<?, ?>> list = getConfig().getMapList("npcs");
        int n = 0;
        for (Map<?, ?> m : list) {
            try {
                // A missing mode becomes the string "null", which joinMode then reports as an
                // unknown mode.
                String mode = String.valueOf(m.get("mode"));
                Location loc = parseLoc(String.valueOf(m.get("world")), String.valueOf(m.get("location")));
                // An NPC whose world is not loaded is skipped and not counted.
                if (loc.getWorld() == null) continue;
                // make sure the chunk is loaded before spawning
                loc.getChunk().load();
                // The consumer sets up the Mannequin before it is added to the world.
                loc.getWorld().spawn(loc, Mannequin.class, (Mannequin e) -> {
                    e.setImmovable(true);
                    e.setInvulnerable(true);
                    e.setSilent(true);
                    e.setPersistent(false);          // respawned by spawnNpcs, not saved with the world
                    e.setRemoveWhenFarAway(false);
                    e.setGravity(false);
                    Object name = m.get("name");
                    if (name != null) {
                        e.customName(LEGACY.deserialize(String.valueOf(name)));
                        e.setCustomNameVisible(true);
                    }
                    // description text of the NPC
                    e.setDescription(LEGACY.deserialize(String.valueOf(m.containsKey("description")
                            ? m.get("description") : "&7Click to play")));
                    // optional skin: the skin's textures value and signature
                    Object val = m.get("skin-value");
                    if (val != null) {
                        Object sig = m.get("skin-signature");
                        // The signature is optional and is passed as null when absent.
                        e.setProfile(ResolvableProfile.resolvableProfile()
                                .addProperty(new ProfileProperty(
                                        "textures", String.valueOf(val),
                                        sig == null ? null : String.valueOf(sig)))
                                .build());
                    }
                    // Stores the entry's mode so that onNpcClick and onNpcHit know which mode to
                    // join.
                    e.getPersistentDataContainer().set(npcKey, PersistentDataType.STRING, mode);
                });
                n++;
            } catch (Exception ex) { getLogger().warning("NPC " + m + " failed: " + ex); }
        }
        getLogger().info("Spawned " + n + " lobby NPC(s)");
    }

    // ---- lobby player mechanics ---------------------------------------------

    @EventHandler public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // If the lobby world is not loaded, the player stays where the server put them.
        if (lobbySpawn.getWorld() != null) p.teleport(lobbySpawn);
        // give the kit two ticks later, after the teleport
        getServer().getScheduler().runTaskLater(this, () -> giveLobbyKit(p), 2L);
    }

    /** Gives the lobby kit again when a player comes back into the lobby world. */
    @EventHandler public void onWorldChange(PlayerChangedWorldEvent e) {
        Player p = e.getPlayer();
        // inLobby is checked again after 5 ticks, so a player who has left or joined a game in the
        // meantime gets no kit.
        if (inLobby(p)) getServer().getScheduler().runTaskLater(this, () -> { if (inLobby(p)) giveLobbyKit(p); }, 5L);
    }

    /**
     * Players who are in a game do not count as in the lobby, even when their game is in the lobby
     * world.
     */
    boolean inLobby(Player p) {
        return lobbySpawn.getWorld() != null
                && p.getWorld().equals(lobbySpawn.getWorld())
                && !BedwarsAPI.getInstance().isPlayerPlayingAnyGame(p);
    }

    /** Only players with the shottybw.build permission who are in creative
     *  may build or move items in the lobby. */
    boolean canBuild(Player p) {
        return p.hasPermission("shottybw.build") && p.getGameMode() == GameMode.CREATIVE;
    }

    /**
     * Runs at HIGH priority, so its cancellation takes effect after handlers at lower priorities
     * have run.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        if (!inLobby(e.getPlayer()) || e.getItem() == null || !e.getItem().hasItemMeta()) return;
        String id = e.getItem().getItemMeta().getPersistentDataContainer().get(itemKey, PersistentDataType.STRING);
        // Items without the plugin's tag are left to normal handling.
        if (id == null) return;
        // physical actions (e.g. pressure plates) are left alone; every click is cancelled
        if (e.getAction() == Action.PHYSICAL) return;
        e.setCancelled(true);
        if (id.equals("menu")) openMenu(e.getPlayer());
        else if (id.equals("hub")) sendToHub(e.getPlayer());
    }

    /**
     * Unlike the lobby checks, this reacts to any tagged entity wherever it is, and the click is
     * cancelled before the join.
     */
    @EventHandler public void onNpcClick(PlayerInteractEntityEvent e) {
        String mode = e.getRightClicked().getPersistentDataContainer().get(npcKey, PersistentDataType.STRING);
        if (mode == null) return;
        e.setCancelled(true);
        joinMode(e.getPlayer(), mode);
    }

    /**
     * The damage is cancelled for every damager, but only a player damager joins the mode.
     */
    @EventHandler public void onNpcHit(EntityDamageByEntityEvent e) {
        // NPCs take no damage; hitting one joins its mode like a click
        if (e.getEntity().getPersistentDataContainer().has(npcKey)) {
            e.setCancelled(true);
            if (e.getDamager() instanceof Player p)
                joinMode(p, e.getEntity().getPersistentDataContainer().get(npcKey, PersistentDataType.STRING));
        }
    }

    /**
     * Cancels every click while the menu is open, including clicks in the player's own inventory.
     */
    @EventHandler public void onMenuClick(InventoryClickEvent e) {
        if (e.getInventory().getHolder() instanceof MenuHolder h) {
            e.setCancelled(true);
            // The menu's raw slots are 0 to 26, so clicks in the player's inventory below it find
            // no mode.
            String mode = h.slots.get(e.getRawSlot());
            if (mode != null && e.getWhoClicked() instanceof Player p) {
                p.closeInventory();
                joinMode(p, mode);
            }
            return;
        }
        // Outside the menu, inventory clicks in the lobby are blocked unless the player passes
        // canBuild.
        if (e.getWhoClicked() instanceof Player p && inLobby(p) && !canBuild(p)) e.setCancelled(true);
    }

    @EventHandler public void onDrop(PlayerDropItemEvent e) {
        if (inLobby(e.getPlayer()) && !canBuild(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler public void onSwap(PlayerSwapHandItemsEvent e) {
        if (inLobby(e.getPlayer()) && !canBuild(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler public void onBreak(BlockBreakEvent e) {
        if (inLobby(e.getPlayer()) && !canBuild(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler public void onPlace(BlockPlaceEvent e) {
        if (inLobby(e.getPlayer()) && !canBuild(e.getPlayer())) e.setCancelled(true);
    }

    /**
     * All damage to players in the lobby is cancelled, and void damage also returns them to the
     * lobby spawn.
     */
    @EventHandler public void onDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player p && inLobby(p)) {
            e.setCancelled(true);
            // void falls still deserve a recovery
            if (e.getCause() == EntityDamageEvent.DamageCause.VOID) p.teleport(lobbySpawn);
        }
    }

    @EventHandler public void onHunger(FoodLevelChangeEvent e) {
        if (e.getEntity() instanceof Player p && inLobby(p)) e.setCancelled(true);
    }

    /**
     * The height check comes first, so inLobby is only checked below lobby.void-y, which defaults
     * to 0 and is read from config on every move.
     */
    @EventHandler public void onMove(PlayerMoveEvent e) {
        if (e.getTo().getY() < getConfig().getDouble("lobby.void-y", 0) && inLobby(e.getPlayer()))
            e.getPlayer().teleport(lobbySpawn);
    }

    /**
     * Always returns true, so the server never shows the plugin.yml usage text; unknown
     * subcommands get their own usage message.
     */
    @Override
    public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        switch (cmd.getName().toLowerCase(Locale.ROOT)) {
            case "bwplay" -> {
                if (!(s instanceof Player p)) { s.sendMessage("Players only"); return true; }
                if (args.length < 1) { openMenu(p); return true; }
                joinMode(p, args[0]);
            }
            case "bwmenu" -> { if (s instanceof Player p) openMenu(p); }
            case "bwlobby" -> {
                if (s instanceof Player p && !BedwarsAPI.getInstance().isPlayerPlayingAnyGame(p)) {
                    if (lobbySpawn.getWorld() != null) p.teleport(lobbySpawn);
                    giveLobbyKit(p);
                }
            }
            // "reload" rereads the config and respawns NPCs but does not load newly added arena
            // worlds.
            case "shottybw" -> {
                if (args.length > 0 && args[0].equalsIgnoreCase("reload")) { reload(); spawnNpcs(); s.sendMessage("QuavonexBedwars reloaded."); }
                else if (args.length > 0 && args[0].equalsIgnoreCase("npcs")) { spawnNpcs(); s.sendMessage("NPCs respawned."); }
                else s.sendMessage("/shottybw <reload|npcs>");
            }
            default -> { }
        }
        return true;
    }

    /**
     * Suggests the lowercased mode ids for the first argument of /bwplay and the two subcommands
     * of /shottybw.
     */
    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String label, String[] args) {
        if (c.getName().equalsIgnoreCase("bwplay") && args.length == 1) return new ArrayList<>(modes.keySet());
        if (c.getName().equalsIgnoreCase("shottybw") && args.length == 1) return List.of("reload", "npcs");
        return List.of();
    }
}
