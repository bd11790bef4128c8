package net.seldelia.kengine.evo.resources;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import net.seldelia.kengine.evo.GameManager;

public class Language implements Disposable {

	private ObjectMap<String,String> strings = new ObjectMap<String,String>();
	private String key;
	private String name;

	/**
	 * Loads the language strings from a json value
	 * @param language Json value describing the language
	 * @return always true
	 */
	public boolean load(JsonValue language) {
		long start = System.currentTimeMillis();
		int count = 0;
		// Key and name are taken only while unset, so loading a second entry into the same
		// language merges its strings and keeps its identity.
		if(key == null || key.isEmpty()) key = language.getString("key");
		if(name == null || name.isEmpty()) name = language.getString("name");

		// Load language strings
		JsonValue strings = language.get("strings");
		// The entry needs a "strings" member. A repeated string key overwrites the earlier value.
		for(JsonValue string = strings.child(); string != null; string = string.next()) {
			this.strings.put(string.getString("key"), string.getString("value"));
			count++;
		}

		GameManager.app.log("Language",
			String.format("Needed %d ms to load %d language strings for language '%s'",
				System.currentTimeMillis()-start,count,key));
		// No failure path exists here, so callers always get true.
		return true;
	}

	public ObjectMap<String,String> getStrings() {
		return strings;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * Retrieves the language string for the specified key
	 * @param key Language string key to get
	 * @return The language string from this language
	 */
	public String getString(String key) {
		return strings.get(key);
	}

	/**
	 * Checks if this language has a string for the specified key
	 * @param key Language string key to check
	 * @return true if the language string exists, false else
	 */
	public boolean hasKey(String key) {
		return strings.containsKey(key);
	}

	@Override
	public void dispose() {
		// Only the strings are cleared; key and name stay set.
		strings.clear();
	}

}
