package com.torteno.game.world.scenario;

import com.toolkit.base.content.text.Localizer;
import com.torteno.combat.unit.BarrierType;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Layer;
import com.torteno.combat.unit.SiteList;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.WeaponType;
import com.torteno.game.MapGenerator;
import com.torteno.game.combat.unit.UnitRoles;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.NamedList;
import com.torteno.game.session.Player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data a world is made from: player templates, unit types with their damage table and roles,
 * terrain objects and map layouts. The game's own scenario is the text file scenario.txt beside
 * this class; its header tells the format.
 */
public final strictfp class Scenario {
	private String name;
	private String objective;
	private final NamedList levels = new NamedList();
	private final EntityList entityTypes = new EntityList();
	private final SiteList barrierTypes = new SiteList();
	private final UnitRoles roles = new UnitRoles();
	private final Map<String, String[][]> layouts = new HashMap<String, String[][]>();

	private Scenario() {
	}

	/**
	 * Reads the game's scenario.
	 */
	public static Scenario load() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Scenario.class.getResourceAsStream("scenario.txt"), StandardCharsets.UTF_8))) {
			return read(reader);
		} catch (IOException e) {
			throw new RuntimeException("The scenario can't be read.", e);
		}
	}

	private static Scenario read(BufferedReader reader) throws IOException {
		Scenario scenario = new Scenario();
		List<String[]> unitLines = new ArrayList<String[]>();
		List<String[]> hitLines = new ArrayList<String[]>();
		List<String[]> roleLines = new ArrayList<String[]>();
		Map<String, List<List<String>>> layoutLists = new HashMap<String, List<List<String>>>();
		List<String> layout = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("|")) {
				layout.add(line.substring(1).replace('.', ' '));
				continue;
			}
			String[] words = line.trim().split("\\s+");
			switch (words[0]) {
			case "name":
				scenario.name = words[1];
				break;
			case "objective":
				scenario.objective = line.trim().substring(words[0].length()).trim();
				break;
			case "level":
				scenario.levels.add(new LevelKind(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3])));
				break;
			case "barrier":
				scenario.barrierTypes.add(new BarrierType(scenario.barrierTypes.size(), words[4], words[2], words[1].charAt(0), Integer.parseInt(words[3])));
				break;
			case "unit":
				unitLines.add(words);
				break;
			case "hit":
				hitLines.add(words);
				break;
			case "role":
				roleLines.add(words);
				break;
			case "layout":
				layout = new ArrayList<String>();
				if (!layoutLists.containsKey(words[1])) {
					layoutLists.put(words[1], new ArrayList<List<String>>());
				}
				layoutLists.get(words[1]).add(layout);
				break;
			default:
			}
		}
		for (Map.Entry<String, List<List<String>>> set : layoutLists.entrySet()) {
			String[][] sets = new String[set.getValue().size()][];
			for (int i = 0; i < sets.length; i++) {
				sets[i] = set.getValue().get(i).toArray(new String[0]);
			}
			scenario.layouts.put(set.getKey(), sets);
		}
		scenario.readUnits(unitLines, hitLines);
		for (String[] words : roleLines) {
			scenario.roles.put(words[1], scenario.entityTypes.findBySymbol(words[2].charAt(0)));
		}
		return scenario;
	}

	/**
	 * The types' lists of units they hold and build name types by symbol, so the lists are filled
	 * once every type exists.
	 */
	private void readUnits(List<String[]> unitLines, List<String[]> hitLines) {
		List<EntityList[]> lists = new ArrayList<EntityList[]>();
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		for (int i = 0; i < unitLines.size(); i++) {
			String[] words = unitLines.get(i);
			Map<String, String> value = new HashMap<String, String>();
			Set<String> flags = new HashSet<String>();
			for (int w = 4; w < words.length; w++) {
				int split = words[w].indexOf('=');
				if (split < 0) {
					flags.add(words[w]);
				} else {
					value.put(words[w].substring(0, split), words[w].substring(split + 1));
				}
			}
			EntityList adjacent = new EntityList();
			EntityList reachable = new EntityList();
			lists.add(new EntityList[] { adjacent, reachable });
			values.add(value);
			String weapon = value.get("weapon");
			Hex type = new Hex(i, words[3], words[2], words[1].charAt(0), (long) number(value, "cost"),
					flags.contains("city"), Layer.valueOf(value.get("depth")), Domain.valueOf(value.get("terrain")),
					number(value, "defense"), number(value, "attack"), number(value, "moveCost"),
					number(value, "range"), flags.contains("flying"), flags.contains("coastal"),
					weapon == null ? null : WeaponType.valueOf(weapon), number(value, "visibility"),
					number(value, "hitPoints"), (int) number(value, "fuel"), number(value, "armor"),
					flags.contains("bridge"), flags.contains("port"), flags.contains("airfield"),
					flags.contains("road"), flags.contains("supply"), (int) number(value, "supplyRange"),
					(int) number(value, "capacity"), number(value, "value"), adjacent, reachable,
					(int) number(value, "supplyCount"), flags.contains("visibleNow"));
			type.setPassive(flags.contains("passive"));
			type.setOffMap(flags.contains("offMap"));
			type.setLarge(flags.contains("large"));
			entityTypes.add(type);
		}
		int[][] damage = new int[entityTypes.size()][entityTypes.size()];
		for (int i = 0; i < entityTypes.size(); i++) {
			addTypes(lists.get(i)[0], values.get(i).get("adjacent"));
			addTypes(lists.get(i)[1], values.get(i).get("reachable"));
		}
		for (String[] words : hitLines) {
			int[] row = damage[entityTypes.findBySymbol(words[1].charAt(0)).getIndex()];
			for (int i = 0; i < row.length; i++) {
				row[i] = Integer.parseInt(words[i + 2]);
			}
		}
		for (int i = 0; i < entityTypes.size(); i++) {
			((Hex) entityTypes.get(i)).setup(entityTypes, damage);
		}
	}

	private void addTypes(EntityList list, String symbols) {
		for (int i = 0; symbols != null && i < symbols.length(); i++) {
			list.add(entityTypes.findBySymbol(symbols.charAt(i)));
		}
	}

	private static float number(Map<String, String> value, String key) {
		return value.containsKey(key) ? Float.parseFloat(value.get(key)) : 0.0f;
	}

	public String getName() {
		return name;
	}

	/**
	 * The player's aim, shown before the match and in its menu; a network game shows it before
	 * the player has picked a side.
	 */
	public String getObjective(Player player) {
		return Localizer.format(objective, player != null ? player.getName() : "");
	}

	/**
	 * Player templates; player i of a new world takes template i.
	 */
	public NamedList getLevels() {
		return levels;
	}

	/**
	 * The unit types, each at its own index.
	 */
	public EntityList getEntityTypes() {
		return entityTypes;
	}

	/**
	 * The terrain object types, each at its own index.
	 */
	public SiteList getBarrierTypes() {
		return barrierTypes;
	}

	public UnitRoles getRoles() {
		return roles;
	}

	public String[][] getBlockLayouts() {
		return layouts.get("block");
	}

	public String[][] getEdgeLayouts() {
		return layouts.get("edge");
	}

	public String[][] getBorderLayouts() {
		return layouts.get("border");
	}

	public String[][] getCaptureLayouts() {
		return layouts.get("capture");
	}

	public String[][] getInteriorLayouts() {
		return layouts.get("interior");
	}

	public String[][] getWaterLayouts() {
		return layouts.get("water");
	}

	/**
	 * A layout tile without a unit may hold a barrier: its symbol, then its variant digit.
	 */
	public void placeTerrain(MapGenerator world, int x, int y, boolean flipX, boolean flipY, char barrier, char variant) {
		BarrierType type = barrierTypes.findBySymbol(barrier);
		if (type != null) {
			world.getTileMap().setBarrier(x, y, type, Character.isDigit(variant) ? variant - '0' : 0);
		}
	}

	/**
	 * Places an unowned unit of the type with the marker's symbol in the middle of the tile, with
	 * the units it holds: the symbol of their type, then their count (a blank counts one). An
	 * unknown marker places nothing.
	 */
	public Unit placeUnit(MapGenerator world, int x, int y, boolean flipX, boolean flipY, char marker, char cargo, char count) {
		Hex hex = entityTypes.findBySymbol(marker);
		if (hex == null) {
			return null;
		}
		Unit unit = world.spawnUnit(hex, x + 0.5f, y + 0.5f, null);
		Hex cargoHex = entityTypes.findBySymbol(cargo);
		for (int i = Character.isDigit(count) ? count - '0' : 1; cargoHex != null && i > 0; i--) {
			world.cloneUnit(cargoHex, unit, null);
		}
		return unit;
	}
}
