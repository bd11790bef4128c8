package net.seldelia.kengine.evo.resources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Service;

/**
 * Holds all languages and the current one. Languages load either all at once or a slice per
 * performLoading() call.
 */
public class LanguageManager implements Service {

	private Array<Language> languages = new Array<Language>();
	private Language current;
	private boolean first = true;
	private Array<JsonValue> toLoad = new Array<JsonValue>();
	/**
	 * Time budget per call, shared by every instance. A call that starts with a non-empty queue
	 * loads at least one entry while this is above zero; at zero, nothing ever loads.
	 */
	public static int maxMillisPerLoading = 10;
	private long start;
	private int count;
	/**
	 * Performs periodical parallel loading
	 * @return true if all languages where loaded, false else
	 */
	public boolean performLoading() {
		// The timer starts and the queue size is recorded on the first call after queuing, because
		// load() sets first back to true.
		if(first) {
			first = false;
			start = System.currentTimeMillis();
			count = toLoad.size;
		}

		long callStart = System.currentTimeMillis();
		boolean loading = toLoad.size > 0;
		while(System.currentTimeMillis()-callStart < maxMillisPerLoading && toLoad.size > 0) {
			// Entries are taken from the front of the queue, so languages keep file order and the
			// first one in the file becomes the default.
			loadEntry(toLoad.get(0));
			toLoad.removeIndex(0);
		}

		// When loading finished, log and set default language
		if(loading && toLoad.size <= 0) {
			// Only the call that empties the queue gets here, so a language chosen with setCurrent
			// afterwards stays.
			setDefault();
			GameManager.app.log("LanguageManager",
				String.format("Needed %d ms to load %d languages parallel via performLoading()",
					System.currentTimeMillis()-start,count));
		}
		return isLoaded();
	}

	/**
	 * Checks if all languages where loaded
	 * @return true if no more languages will be loaded, false else
	 */
	public boolean isLoaded() {
		return toLoad.size == 0;
	}

	/**
	 * Loads languages from the specified file.
	 * @param file Json file to parse for loading
	 * @param parallel Whether languages should be loaded parallel via performLoading()
	 * @return true if successfully loaded, false else
	 */
	public boolean load(FileHandle file,boolean parallel) {
		long start = System.currentTimeMillis();
		int count = 0;
		boolean result = true;
		JsonReader reader = new JsonReader();
		JsonValue value = reader.parse(file);
		// With a non-array root, false is returned, nothing is queued and nothing is logged.
		if(!value.isArray()) {
			result = false;
		} else {
			for(JsonValue entry = value.child(); entry != null; entry = entry.next()) {
				if(parallel) {
					if(!first) first = true;
					toLoad.add(entry);
				} else {
					boolean loaded = loadEntry(entry);
					// The result stays true only if every entry loads; since Language.load always
					// returns true, only a non-array root gives false.
					result = result && loaded;
				}
				count++;
			}

			// In parallel mode the default is set later, by performLoading().
			if(!parallel) setDefault();
			GameManager.app.log("LanguageManager",
				String.format("Needed %d ms to load %d languages %s from '%s'",
					System.currentTimeMillis()-start,count,parallel?"parallel":"serial",file));
		}
		return result;
	}

	/**
	 * Loads a language entry and adds the loaded language if the key doesn't exist
	 * @param entry Entry to load language from
	 * @return true if the entry is loaded successfully, false else
	 */
	public boolean loadEntry(JsonValue entry) {
		String key = entry.getString("key");
		Language language = null;
		for(Language lang: languages) {
			if(lang.getKey().equals(key)) {
				language = lang;
			}
		}
		// An existing language with the same key is reused and merged into; a new one takes its
		// key from the entry inside load().
		if(language == null) {
			language = new Language();
			languages.add(language);
		}
		return language.load(entry);
	}

	/**
	 * Checks if a language with the specified key exist
	 * @param key Language key to check for
	 * @return true if a language with the specified key exists, false else
	 */
	public boolean hasLanguage(String key) {
		for(Language lang: languages) {
			if(lang.getKey().equals(key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves a language string from the specified language
	 * @param language key of language
	 * @param key key of language string
	 * @return the language string
	 */
	public String get(String language,String key) {
		for(Language lang: languages) {
			if(lang.getKey().equals(language)) {
				return get(lang,key);
			}
		}

		// An unknown language gives the placeholder "language:key" rather than null.
		return language+":"+key;
	}

	/**
	 * Retrieves a language string from the current language
	 * @param key of language string
	 * @return the language string
	 */
	public String get(String key) {
		// current is null until setDefault() or setCurrent() has run.
		return get(current,key);
	}

	/**
	 * Retrieves a language string from the specified language
	 * @param language language object
	 * @param key key of language string
	 * @return the language string
	 */
	public String get(Language language,String key) {
		String string = language.getString(key);
		// A missing string falls back to "langkey:key", for example "en:title".
		if(string == null) string = language.getKey()+":"+key;
		return string;
	}

	/**
	 * Checks whether language with the specified key
	 * exists and has a key with the specified key.
	 * @param language key of language
	 * @param key key of language string
	 * @return true if language exists and has language string with the specified key, false else
	 */
	public boolean hasKey(String language,String key) {
		for(Language lang: languages) {
			if(lang.getKey().equals(language)) {
				return hasKey(lang,key);
			}
		}

		return false;
	}

	/**
	 * Checks whether the active language has a string for the specified key.
	 * @param key language string key
	 * @return true when active language has the specified language string, false else
	 */
	public boolean hasKey(String key) {
		return hasKey(current,key);
	}

	/**
	 * Checks whether the specified language has a string for the specified key.
	 * @param language Language to check
	 * @param key language string key
	 * @return true when specified language has the specified language string, false else
	 */
	public boolean hasKey(Language language,String key) {
		return language.hasKey(key);
	}

	/**
	 * Set current language via language key
	 * @param current Language key of language to set current
	 */
	public void setCurrent(String current) {
		// An unknown key leaves current unchanged.
		for(Language language: languages) {
			if(language.getKey().equals(current)) {
				setCurrent(language);
				break;
			}
		}
	}

	/**
	 * Set current language
	 * @param current Language object to set current
	 */
	public void setCurrent(Language current) {
		this.current = current;
	}

	/**
	 * Set current language to first language
	 */
	public void setDefault() {
		// libGDX Array.first() throws when no language has been loaded.
		current = languages.first();
	}

	public Language getCurrent() {
		return current;
	}

	@Override
	public void dispose() {
		for(Language language: languages) {
			language.dispose();
		}

		// current and any queued entries are left as they are.
		languages.clear();
	}

}
