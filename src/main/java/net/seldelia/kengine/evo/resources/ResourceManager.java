package net.seldelia.kengine.evo.resources;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.io.StringWriter;
import java.util.Iterator;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.graphics.Animation;
import net.seldelia.kengine.evo.interfaces.Service;
import net.seldelia.kengine.evo.utils.ResourceUtils;

/**
 * ResourceManager
 *<br>
 * The ResourceManger handles all game resources.<br>
 * It can load all kind of resources from JSON files.<br>
 * See the loadXXX methods to know all available types of resources.<br>
 * Usage: The resource manager implements the Service Interface!
 */
public class ResourceManager implements Service {

    /**
     * Maximum amount of milliseconds in performLoading()
     * to load entries to the resource map.
     */
    public static int maxMillisPerLoading = 10;
    /**
     * Measuring time in parallel loading to be able to log loading time.
     */
    private long start;
    /**
     * To check if this is the first calling of performLoading
     * after a new start of parallel loading.
     */
    private boolean first = true;
    /**
     * Map of all resource; key it the registered name of the resource,
     * value is the resource itself.
     */
    private ObjectMap<String, Object> resources = new ObjectMap<>();
    /**
     * Internal variable for loading multiple resources parallel.
     * This list contains all Json entries to load.
     */
    private Array<JsonValue> toLoad = new Array<>();
    /**
     * Textures that texture regions and animations were cut from; they are not in the map.
     */
    private Array<Texture> regionTextures = new Array<>();
    /**
     * Measuring time in parallel loading to be able to log loading time.
     */
    private int count;

    /**
     * Load some entries from a prepared JSON file.<br>
     * See {@link #maxMillisPerLoading} on how much time this method takes.<br>
     * Note: The parallel loading has to prepared!
     * (by calling {@link #load(FileHandle, boolean)} e.g.).
     * @return true if all resources are loaded; otherwise false
     */
    public boolean performLoading() {
        // load(file, true) sets first again, so the timer and count restart at the first call
        // after each queuing load.
        if(first) {
            first = false;
            start = System.currentTimeMillis();
            count = toLoad.size;
        }
        // save time to load only a defined amount of resources
        long callStart = System.currentTimeMillis();
        // The budget is checked only between entries, so one slow entry can overrun it. If
        // maxMillisPerLoading is zero or negative, nothing loads and the queue never drains.
        while(System.currentTimeMillis() - callStart < maxMillisPerLoading &&
                toLoad.size > 0) {
            loadEntry(toLoad.get(0));
            // The head entry is dropped whether or not it loaded. Failed entries are not retried
            // and do not change the return value.
            toLoad.removeIndex(0);
        }
        // This logs on every call once the queue is empty, not only on the call that empties it.
        if(toLoad.size <= 0) {
            GameManager.app.log("ResourceManager", String.format("Needed " +
                            "%d ms to load %d resources parallel via performLoading()",
                    System.currentTimeMillis() - start, count));
        }
        return isLoaded();
    }

    /**
     * Checks if there are resources to load.<br>
     * This can be checked in performLoading() which loads some resources.
     * If this method returns only true after some calls it is done.
     * @return true if all resources are loaded; otherwise false
     */
    public boolean isLoaded() {
        // Only queued parallel entries count here; serial loads never change it.
        return toLoad.size == 0;
    }

    /**
     * Getter for a the amount of yet not loaded items.
     * @return amount of unloaded items
     */
    public int getToLoadCount() {
        return toLoad.size;
    }

    /**
     * Adds a resource under a string.
     * @param name name under which the resource should be saved
     * @param resource resource which should be added
     * @param <T> object for minimized inheritance (just casting methods)
     * @return true if added, false if not (e.g. same name already exists)
     */
    public <T> boolean add(String name, T resource) {
        boolean added;
        // Existing names are never overwritten, and a rejected resource stays with the caller.
        if(resources.containsKey(name)) {
            added = false;
        } else {
            resources.put(name, resource);
            added = true;
        }
        return added;
    }

    /**
     * Adds a resource that a load method created; one refused for a name in use is disposed.
     * @param name name under which the resource should be saved
     * @param resource resource which should be added
     * @return true if added, false if not
     */
    private boolean addOrDispose(String name, Disposable resource) {
        boolean added = add(name, resource);
        if(!added) {
            resource.dispose();
        }
        return added;
    }

    /**
     * Removes the resource under the given string
     * If nothing is saved under the given name, nothing happens.
     * @param name name of resource should be removed
     * @return true if removed, false if not
     */
    public boolean remove(String name) {
        boolean removed;
        if(resources.containsKey(name)) {
            // Removing does not dispose the resource, so the caller stays responsible for it.
            resources.remove(name);
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    /**
     * Gets a resource stored under the given name.
     * @param name name of the resource which should be returned
     * @param type type of the requested resource
     * @param <T> type of the requested object;<br>
     *            returned resource will be casted to here
     * @return requested resource or null, if nothing is stored with this name
     * or the stored resource is of another type
     */
    public <T> T get(String name, Class<T> type) {
        Object obj = resources.get(name);
        // The check uses the runtime class, so a subtype matches, and a wrong type gives null just
        // like a missing name.
        return (obj != null && type.isAssignableFrom(obj.getClass()))?
                type.cast(obj) : null;
    }

    /**
     * Returns a list of all resources of given type.<br>
     * The returned list contains cast objects.
     * @param type class of type to find
     * @param <T> type which should be found
     * @return list of all found resources of given type
     */
    public <T> ObjectMap<String, T> getList(Class<T> type) {
        // This builds a new map. Changing it does not affect the stored resources, though its
        // values are the same objects.
        ObjectMap<String, T> list = new ObjectMap<>();
        Iterator<ObjectMap.Entry<String, Object>> iterator =
                resources.entries().iterator();

        while(iterator.hasNext()) {
            ObjectMap.Entry<String,Object> entry = iterator.next();
            if(type.isAssignableFrom(entry.value.getClass())) {
                list.put(entry.key, type.cast(entry.value));
            }
        }
        return list;
    }

    /**
     * Returns a list of all resources of given type which keys
     * have a certain prefix.<br>
     * The returned list contains cast objects.
     * @param prefix prefix of requested resource keys
     * @param type class of type to find
     * @param <T> type which should be found
     * @return list of all found resources of given type
     */
    public <T> ObjectMap<String, T> getListByPrefix(String prefix, Class<T> type) {
        ObjectMap<String, T> list = new ObjectMap<>();
        Iterator<ObjectMap.Entry<String, Object>> iterator =
                resources.entries().iterator();

        while(iterator.hasNext()) {
            ObjectMap.Entry<String,Object> entry = iterator.next();
            if(type.isAssignableFrom(entry.value.getClass())
                    && entry.key.startsWith(prefix)) {
                list.put(entry.key, type.cast(entry.value));
            }
        }
        return list;
    }

    /**
     * Returns a list of all resources of given type which keys
     * have a certain suffix.<br>
     * The returned list contains cast objects.
     * @param suffix suffix of requested resource keys
     * @param type class of type to find
     * @param <T> type which should be found
     * @return list of all found resources of given type
     */
    public <T> ObjectMap<String, T> getListBySuffix(String suffix, Class<T> type) {
        ObjectMap<String, T> list = new ObjectMap<>();
        Iterator<ObjectMap.Entry<String, Object>> iterator =
                resources.entries().iterator();

        while(iterator.hasNext()) {
            ObjectMap.Entry<String,Object> entry = iterator.next();
            if(type.isAssignableFrom(entry.value.getClass())
                    && entry.key.endsWith(suffix)) {
                list.put(entry.key, type.cast(entry.value));
            }
        }
        return list;
    }

    /**
     * Loads a JSON file and loads all resources listed in this file.<br>
     * Note: if you want to use parallel loading
     * (parallel = true) you have to call
     * {@link #performLoading()} to actually load the added resources.
     * @param file the JSON resource file
     * @param parallel if the entries are only queued for {@link #performLoading()}
     * @return true all resources are loaded; otherwise false
     */
    public boolean load(FileHandle file, boolean parallel) {
        long start = System.currentTimeMillis();
        int count = 0;
        boolean result = true;

        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(file);
        // A root that is not an array fails without loading or logging anything.
        if(!value.isArray()) {
            // make sure that theres ans array in the JSON file
            result = false;
        } else {
            for(JsonValue entry = value.child(); entry != null; entry = entry.next()) {
                // In parallel mode entries are only queued, so result stays true and count counts
                // queued entries.
                if(parallel) {
                    // set 'first' to true: time is measured only for parallel loading
                    if(!first) {
                        first = true;
                    }
                    toLoad.add(entry);
                } else {
                    boolean loaded = loadEntry(entry);
                    result = (result && loaded);
                }
                count++;
            }
            // log measured time
            GameManager.app.log("ResourceManager", String.format("Needed " +
                            "%d ms to load %d resources %s from '%s'",
                    System.currentTimeMillis() - start, count,
                    parallel ? "parallel" : "serial", file));
        }
        return result;
    }

    /**
     * Loads an entry from a JSON file.
     * @param entry entry of a JSON resource file
     * @return true if the resource could be loaded; otherwise false
     */
    public boolean loadEntry(JsonValue entry) {
        // if the file is an engine resource
        boolean engine = entry.getBoolean("engine-res", false);
        // "path" has no default and is read outside the try, so an entry without it throws out of
        // loadEntry instead of returning false.
        FileHandle file = GameManager.files.internal(entry.getString("path"));
        if(engine) {
            // correct the file
            file = ResourceUtils.toEngineResource(file.path());
        }
        boolean result;
        String type = entry.getString("type");
        String key = entry.getString("key");
        JsonValue params = entry.get("params");

        try {
            // The entry's "type" selects the loader by name, so "Texture" calls loadTexture. A new
            // resource type needs a public method named load plus that type, taking (String,
            // FileHandle, JsonValue). An unknown type, or an exception thrown inside the loader,
            // arrives here as ReflectionException and counts as a failed load.
            Method method = ClassReflection.getMethod(getClass(), "load" + type, String.class, FileHandle.class, JsonValue.class);
            // Comparing against TRUE means a null or non-Boolean return counts as failure instead
            // of failing on unboxing.
            result = Boolean.TRUE.equals(method.invoke(this, key, file, params));
        }
        catch(ReflectionException e) {
            GameManager.app.error("ResourceManager", "Resource could not be loaded.", e);
            result = false;
        }
        // Successful engine resources are not logged, but failures always are.
        if(result && !engine) {
            // Line breaks and tabs are stripped from params so each log message stays on one line.
            GameManager.app.log("ResourceManager",
                    String.format("Loading %s '%s' from '%s' %s- succeeded",
                            type, key, file, params!=null ? String.format("with params '%s' ", params.toString().replaceAll("\\r|\\n|\\t", "")) : ""));
        } else if(!result) {
            GameManager.app.error("ResourceManager",
                    String.format("Loading %s '%s' from '%s' %s- failed",
                            type, key, file, params!=null ? String.format("with params '%s' ", params.toString().replaceAll("\\r|\\n|\\t", "")) : ""));
        }
        return result;
    }

    /**
     * Loads a Texture with the given parameters and stores it with the given name.<br>
     * To load another texture type use {@link #loadTextureRegion(String, FileHandle, JsonValue)} instead.
     * @param key key the textures saved under
     * @param file file of the texture
     * @param params parameters for correct loading
     *               <ul>
     *               <li><b>filter</b> contains magnifying filter (data for identifying); attributes are in {@link #readTextureFilter(Texture, JsonValue)}</li>
     *                 <li><b>mipmaps</b> if mip maps set (true) otherwise (false)</li>
     *               </ul>
     * @return true, if texture could be saved under given name
     */
    public boolean loadTexture(String key, FileHandle file, JsonValue params) {
        boolean added = false;
        // Without params no texture is created and the entry fails, even though every key inside
        // params is optional.
        if(params != null) {
            boolean useMipMaps = params.getBoolean("mipmaps", false);
            Texture texture = new Texture(file, useMipMaps);
            readTextureFilter(texture, params);
            // If key already exists, add fails and the new texture is disposed.
            added = addOrDispose(key, texture);
        }
        return added;
    }

    /**
     * Loads multiple TextureRegions with the given parameters
     * and stores them with the given key suffixed by the texture region name.<br>
     * To load another texture type use {@link #loadTexture(String, FileHandle, JsonValue)} instead.
     * @param key key of the texture regions
     * @param file file of the texture
     * @param params parameters for correct loading
     *               <ul>
     *               <li><b>filter</b> contains magnifying filter (data for identifying); attributes are in {@link #readTextureFilter(Texture, JsonValue)}</li>
     *                   <li><b>mipmaps</b> if mip maps set (true) otherwise (false)</li>
     *               <li><b>regions</b> each child defines one TextureRegions to load
     *               <ul>
     *               <li><b>name</b> suffix of the texture above</li>
     *               <li><b>x</b> offset x of the region</li>
     *               <li><b>y</b> offset y of the region</li>
     *               <li><b>width</b> width of the region</li>
     *               <li><b>height</b> height of the region</li>
     *               </ul>
     *               </li>
     *               </ul>
     * @return true, if texture could be saved under given name
     * @see #loadTexture(String, FileHandle, JsonValue)
     */
    public boolean loadTextureRegion(String key, FileHandle file, JsonValue params) {
        if(params != null) {
            // A Texture already stored under key is reused and kept. Otherwise the texture is
            // loaded only to cut the regions from it and is then removed from the map, so only the
            // regions stay stored; dispose() frees it.
            Texture texture = get(key, Texture.class);
            if(texture == null) {
                // texture not already loaded; so load and store it
                boolean result = loadTexture(key, file, params);
                texture = get(key, Texture.class);
                if(!result) {
                    return false;
                }
                // delete saved texture if loading request was not made from outside
                remove(key);
                regionTextures.add(texture);
            }
            JsonValue regions = params.get("regions");
            // Without a "regions" child the call fails even though a texture was loaded. An empty
            // array succeeds with nothing added.
            if(regions != null) {
                for(JsonValue region = regions.child(); region != null; region = region.next()) {
                    String name = region.getString("name");
                    int x = region.getInt("x");
                    int y = region.getInt("y");
                    int width = region.getInt("width");
                    int height = region.getInt("height");
                    TextureRegion r = new TextureRegion(texture, x, y, width, height);

                    // Regions are stored as key#name, e.g. key "hero" and name "idle" give
                    // "hero#idle".
                    boolean result = add(key + "#" + name, r);
                    // something has gone wrong: finished regardless of the remaining regions
                    if(!result) {
                        // A duplicate name stops the loop here, and regions added before it stay
                        // stored.
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a TextureAtlas with the given parameters and stores it with the given name.
     * @param key key the atlas saved under
     * @param file file of the atlas
     * @param params parameters for correct loading
     *               <ul>
     *               <li><b>flip</b> if flipping (true) or not (false)
     *               </ul>
     * @return true, if atlas could be saved under given name
     */
    public boolean loadTextureAtlas(String key, FileHandle file, JsonValue params) {
        boolean flip = false;
        if(params != null) {
            // Without params the atlas is not flipped.
            flip = params.getBoolean("flip", false);
        }
        TextureAtlas atlas = new TextureAtlas(file, flip);
        return addOrDispose(key, atlas);
    }

    /**
     * Loads a Skin with the given parameters and stores it with the given name.
     * @param key key the skin saved under
     * @param file file of the skin
     * @param params parameters for correct loading
     *               (see {@link #loadTextureAtlas(String, FileHandle, JsonValue)} for exemplary yet)
     * @return true, if skin could be saved under given name
     */
    public boolean loadSkin(String key, FileHandle file, JsonValue params) {
        // The atlas is taken from key if already stored. Otherwise it is loaded with the same
        // params, so "flip" applies. Either way it is then removed, which frees key for the Skin;
        // the Skin disposes its atlas.
        TextureAtlas atlas = get(key, TextureAtlas.class);
        if(atlas == null) {
            // atlas not already loaded; so load and store it
            boolean result = loadTextureAtlas(key, file, params);
            atlas = get(key, TextureAtlas.class);
            if(!result) {
                return false;
            }
        }
        remove(key);
        Skin skin = new Skin(atlas);
        return add(key, skin);
    }

    /**
     * Loads a BitmapFont with the given parameters and stores it with the given name.
     * @param key key the font saved under
     * @param file file of the font
     * @param params parameters for correct loading
     *               <ul>
     *               <li><b>mipmaps</b> optional; if mip maps set (true) otherwise (false)</li>
     *               <li><b>texture</b> optional; texture to use for the font (file relative to the font file)
     *                  <ul>
     *                  <li> if not set the font file's own texture is used </li>
     *                  <li> if <b>texture</b> is an array, this array is read to load multiple textures (same properties to each texture)</li>
     *                  </ul>
     *               </li>
     *               </ul>
     * @return true, if font could be saved under given name
     */
    public boolean loadBitmapFont(String key, FileHandle file, JsonValue params) {
        BitmapFont font;
        String texPath = null;
        boolean mipMaps = false;
        if(params != null) {
            mipMaps = params.getBoolean("mipmaps", false);
            // multiple textures
            if(params.get("texture") != null && params.get("texture").isArray()) {
                // This is only an internal marker telling the code below to read the texture
                // array.
                texPath = "$ARRAY$";
            }
            else {
                texPath = params.getString("texture", null);
            }
        }

        if(texPath == null) {
            // Without params or a texture entry, the font loads the texture named inside its own
            // file.
            font = new BitmapFont(file, false);
        } else {
            BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(file, false);
            if(texPath.equals("$ARRAY$")) {
                JsonValue textures = params.get("texture");
                Array<TextureRegion> regions = new Array<>(TextureRegion.class);
                for(JsonValue tp = textures.child(); tp != null; tp = tp.next()) {
                    // Texture paths resolve relative to the font file's directory, e.g.
                    // "fonts/ui.fnt" with "ui.png" gives "fonts/ui.png". Every texture gets the
                    // same mipmaps and filter params.
                    Texture texture = new Texture(file.parent().child(tp.asString()), mipMaps);
                    readTextureFilter(texture, params);
                    TextureRegion textureRegion = new TextureRegion(texture);
                    regions.add(textureRegion);
                }
                font = new BitmapFont(data, regions, false);
            } else {
                Texture texture = new Texture(file.parent().child(texPath), mipMaps);
                readTextureFilter(texture, params);
                TextureRegion textureRegion = new TextureRegion(texture);
                font = new BitmapFont(data, textureRegion, false);
            }
            // The textures loaded here belong to the font, so disposing it frees them.
            font.setOwnsTexture(true);
        }
        return addOrDispose(key, font);
    }

    /**
     * Loads an Animation with the given parameters and stores it with the given name.
     * @param key key the animation saved under
     * @param file file of the animation
     * @param params parameters for correct loading
     *               <ul>
     *               <li><b>width</b> width of a frame (to align file correctly)</li>
     *               <li><b>height</b> height of a frame (to align file correctly)</li>
     *               <li><b>duration</b> default frame duration</li>
     *               <li><b>mipmaps</b> optional; if mip maps set (true) otherwise (false)</li>
     *               <li><b>filter</b> contains magnifying filter (data for identifying); attributes are in {@link #readTextureFilter(Texture, JsonValue)}</li>
     *               <li><b>frameSets</b> multiple FrameSets can be created;
     *               <ul>
     *               <li><b>alias</b> fixed name of the set (to identify via code)</li>
     *               <li><b>y</b> optional; row of the frameSet (frame sets can specified in multiple rows)</li>
     *               <li><b>duration</b> optional; frame duration to this frameset (or default from above)</li>
     *               <li><b>frames</b> each frame is a new field
     *               <ul>
     *               <li><b>x</b> optional; column of the frame (or automatically from last piece)</li>
     *               <li><b>y</b> optional; row of the frame (or automatically from last frameSet via <b>y</b>)</li>
     *               <li><b>duration</b> optional; frame duration to this frame (or default from above)</li>
     *               </ul>
     *               </li>
     *               </ul>
     *               </li>
     *               </ul>
     * @return true, if animation could be saved under given name
     */
    public boolean loadAnimation(String key, FileHandle file, JsonValue params) {
        if(params != null) {
            JsonValue frameSets = params.get("frameSets");
            if(frameSets != null) {
                // width and height have no default. A missing one throws, which loadEntry reports
                // as a failed load.
                int width = params.getInt("width");
                int height = params.getInt("height");
                float pDuration = params.getFloat("duration", 1f);
                String min = null, mag = null;
                // When filter is present, both min and mag are required. They are passed on as
                // names and checked only by readTextureFilter.
                if(params.get("filter") != null) {
                    min = params.get("filter").getString("min");
                    mag = params.get("filter").getString("mag");
                }
                boolean useMipMaps = params.getBoolean("mipmaps", false);

                Array<Animation.FrameSet> fs = new Array<>(Animation.FrameSet.class);
                int row = 0;
                for(JsonValue frameSet = frameSets.child(); frameSet != null; frameSet = frameSet.next()) {
                    // Defaults: a frame set's row is its index among frameSets, and a frame's
                    // column is its index among frames. Duration falls back from frame to frame
                    // set to params, then to 1.
                    int setRow = frameSet.getInt("y", row);
                    float fsDuration = frameSet.getFloat("duration", pDuration);
                    JsonValue frames = frameSet.get("frames");
                    // A frame set without frames fails the whole animation, and nothing is stored
                    // under key.
                    if(frames == null) {
                        return false;
                    }

                    Array<Animation.Frame> f = new Array<>(Animation.Frame.class);
                    int column = 0;
                    for(JsonValue frame = frames.child(); frame != null; frame = frame.next()) {
                        int frameRow = frame.getInt("y", setRow);
                        int frameColumn = frame.getInt("x", column);
                        float duration = frame.getFloat("duration", fsDuration);
                        String name = "s" + frameRow + "f" + frameColumn;

                        // The name must match the one getAnimTextureRegionParams writes for
                        // (frameColumn, frameRow), e.g. "s1f2" for frame set row 1 and column 2.
                        // A region already stored under key#name is reused and left in the map.
                        TextureRegion region = get(key + "#" + name, TextureRegion.class);
                        if(region == null) {
                            JsonValue tp = getAnimTextureRegionParams(
                                    frameColumn, frameRow, width, height, min, mag, useMipMaps);
                            boolean result = loadTextureRegion(key, file, tp);
                            region = get(key + "#" + name, TextureRegion.class);
                            // This frees key for add(key, animation) below, and the per-frame
                            // region is not kept in the map, so only the Animation stays stored.
                            remove(key);
                            remove(key + "#" + name);
                            if(!result) {
                                return false;
                            }
                        }
                        f.add(new Animation.Frame(region, duration));
                        column++;
                    } // end of for: frames
                    String alias = frameSet.getString("alias", "");
                    fs.add(new Animation.FrameSet(alias, f.toArray()));
                    row++;
                } // end of for: frameSets

                Animation animation = new Animation(fs.toArray());
                return add(key, animation);
            } // end of if: frameSets are not null
        } // end of if: params are not null
        return false;
    }

    /**
     * Loads a Sound with the given parameters and stores it with the given name.
     * @param key key the sound saved under
     * @param file file of the sound
     * @param params parameters for correct loading - currently not used
     * @return true, if sound could be saved under given name
     */
    public boolean loadSound(String key, FileHandle file, JsonValue params) {
        Sound sound = GameManager.audio.newSound(file);

        // params are ignored here, and a null sound fails without adding anything; a refused one
        // is disposed.
        return sound != null && addOrDispose(key, sound);
    }

    /**
     * Set values for filter
     * @param texture texture to which the filter should be applied
     * @param params parameter which contain properties
     */
    protected void readTextureFilter(Texture texture, JsonValue params) {
        JsonValue filter = params.get("filter");
        if(filter != null) {
            // valueOf throws IllegalArgumentException for a name that is not a TextureFilter
            // constant, and a filter object missing min or mag throws too.
            Texture.TextureFilter min = Texture.TextureFilter.valueOf(filter.getString("min"));
            Texture.TextureFilter mag = Texture.TextureFilter.valueOf(filter.getString("mag"));
            texture.setFilter(min, mag);
        }
    }

    /**
     * Creates a parameter object to load an Animation frame with
     * {@link #loadTextureRegion(String, FileHandle, JsonValue)}.
     * @param frame frame of the animation to cut
     * @param set set of the animation to cut
     * @param width width of a frame
     * @param height height of a frame
     * @param minFilter a filter name to set (can be null if no filter should be set)
     * @param magFilter another filter name to set (can be null if no filter should be set)
     * @param useMipMaps if mip maps should be created to texture
     * @return parameter object to load an animation frame
     */
    protected JsonValue getAnimTextureRegionParams(int frame, int set,
           int width, int height, String minFilter, String magFilter, boolean useMipMaps) {

        // This builds params in the same shape as a file entry for loadTextureRegion. Example:
        // frame 2, set 1, width 32 and height 48 give name "s1f2" at x 64, y 48, size 32 by 48.
        StringWriter writer = new StringWriter();
        Json json = new Json();
        json.setWriter(writer);
        json.writeObjectStart();
        json.writeArrayStart("regions");
        json.writeObjectStart();
        json.writeValue("name", "s" + set + "f" + frame);
        json.writeValue("x", frame * width);
        json.writeValue("y", set * height);
        json.writeValue("width", width);
        json.writeValue("height", height);
        json.writeObjectEnd();
        json.writeArrayEnd();
        json.writeValue("mipmaps", useMipMaps);
        // The filter block is written only when both names are given; otherwise readTextureFilter
        // leaves the texture's filter unchanged.
        if(minFilter != null && magFilter != null) {
            json.writeObjectStart("filter");
            json.writeValue("min", minFilter);
            json.writeValue("mag", magFilter);
            json.writeObjectEnd();
        }
        json.writeObjectEnd();
        JsonReader reader = new JsonReader();
        // Parsing the text back gives a JsonValue that loadTextureRegion reads like any other
        // params.
        return reader.parse(writer.toString());
    }

    /**
     * Disposes all resource which implements Disposable.
     */
    @Override
    public void dispose() {
        // Only resources still in the map at this point are disposed, and the textures that
        // regions were cut from. Clearing afterwards leaves the manager empty and usable again.
        Iterator<Object> iterator = resources.values().iterator();
        while(iterator.hasNext()) {
            Object resource = iterator.next();
            if(resource instanceof Disposable) {
                ((Disposable) resource).dispose();
            }
        }
        resources.clear();
        for(Texture texture : regionTextures) {
            texture.dispose();
        }
        regionTextures.clear();
    }
}
