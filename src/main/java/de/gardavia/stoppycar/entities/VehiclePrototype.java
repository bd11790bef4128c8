/*
 * Describes one vehicle model: its texture layers, spawn rate, allowed primary and secondary
 * colours, template lights and an optional unlocking achievement. loadFromFile builds an instance
 * from a JSON object, resolving texture and achievement ids through the ResourceManager and
 * AchievementRepository services, and sets the unlock after construction. VehicleFactory reads the
 * rate, colours and size when spawning, and getLights(Vehicle) turns the stored template lights
 * into per-vehicle copies. The constructor enforces the rules the rest of the class relies on,
 * such as a rate in (0, 1] and at least one primary colour.
 */
package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import de.gardavia.stoppycar.player.PlayerProfile;
import de.gardavia.stoppycar.player.achievements.Achievement;
import de.gardavia.stoppycar.player.achievements.AchievementRepository;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class VehiclePrototype
{
    
    private String name;
    /**
     * Null means the model needs no achievement; see isUnlocked.
     */
    private Achievement unlock;
    private TextureRegion primary;
    /**
     * Optional layer that may be null; getWidth and getHeight then count it as 0.
     */
    private TextureRegion secondary;
    private TextureRegion details;
    private TextureRegion shadow;
    
    /**
     * Weight in (0, 1] that VehicleFactory compares against a random threshold; a rate of 1 always
     * passes.
     */
    private float rate;
    
    private VehicleColor[] validPrimaryColors;
    private VehicleColor[] validSecondaryColors;
    
    /**
     * Template lights with no owning vehicle when loaded from file; lights for a spawned vehicle
     * come from getLights(Vehicle).
     */
    private Array<Light> lights;
    
    
    public VehiclePrototype(String name, TextureRegion primary, TextureRegion secondary, TextureRegion details, TextureRegion shadow, float rate, VehicleColor[] validPrimaryColors, VehicleColor[] validSecondaryColors, Light[] lights)
    {
        // All checks run before any field is assigned, so a rejected argument throws before
        // anything is stored.
        if (name == null || name.isEmpty())
            throw new IllegalArgumentException("name must not be null or empty!");
        if (primary == null)
            throw new IllegalArgumentException("primary must not be null!");
        if (details == null)
            throw new IllegalArgumentException("details must not be null!");
        if (shadow == null)
            throw new IllegalArgumentException("shadow must not be null!");
        if (rate <= 0 || rate > 1)
            throw new IllegalArgumentException("rate must be equals or less than 1 and more than 0");
        if (validPrimaryColors == null)
            throw new IllegalArgumentException("valid primary colors must not be null!");
        if (validSecondaryColors == null)
            throw new IllegalArgumentException("valid secondary colors must not be null!");
        if (lights == null)
            throw new IllegalArgumentException("lights must not be null!");
        
        if (validPrimaryColors.length <= 0)
            throw new IllegalArgumentException("primary colors must contain at least 1 color!");
        // An empty secondary colour list is allowed only when there is no secondary texture to
        // tint.
        if (validSecondaryColors.length <= 0 && secondary != null)
            throw new IllegalArgumentException("secondary colors must contain at least 1 color if secondary color is available!");
        
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
        this.details = details;
        this.shadow = shadow;
        
        this.rate = rate;
        
        // Colour arrays are stored by reference, and the getters return these same arrays.
        this.validPrimaryColors = validPrimaryColors;
        this.validSecondaryColors = validSecondaryColors;
        
        // Only the array is copied into a libGDX Array; the Light objects themselves are shared
        // with the caller.
        this.lights = new Array<Light>(lights);
    }
    

    @Override
    public String toString()
    {
        return "vehicles." + name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setUnlock(Achievement achievement)
    {
        this.unlock = achievement;
    }
    
    public Achievement getUnlock()
    {
        return this.unlock;
    }
    
    /**
     * Delegates with the registered PlayerProfile service; if that lookup yields null, the
     * overload throws.
     */
    public boolean isUnlocked()
    {
        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
        return isUnlocked(playerProfile);
    }
    
    public boolean isUnlocked(PlayerProfile playerProfile)
    {
        if (playerProfile == null)
            throw new IllegalArgumentException("player profile must not be null!");
        
        // Models without an unlock achievement are always available; otherwise the profile must
        // hold that achievement.
        return (unlock == null) || playerProfile.hasAchievement(unlock);
    }

    public TextureRegion getPrimary() {
        return primary;
    }

    public TextureRegion getSecondary() {
        return secondary;
    }

    public TextureRegion getDetails() {
        return details;
    }

    public TextureRegion getShadow() {
        return shadow;
    }

    public VehicleColor[] getValidPrimaryColors() {
        return validPrimaryColors;
    }

    public VehicleColor[] getValidSecondaryColors() {
        return validSecondaryColors;
    }
    
    public Light[] getLights()
    {
        // Returns the template lights, which carry no owning vehicle when they come from
        // loadFromFile.
        return lights.toArray();
    }
    
    public Light[] getLights(Vehicle vehicle)
    {
        if (vehicle == null)
            throw new IllegalArgumentException("vehicle must not be null!");
        
        // Builds a new Light per template with the same texture, position, timing, offset, flag
        // and type, but owned by the given vehicle. Each spawned vehicle thus gets its own light
        // instances, and the templates stay untouched.
        Array<Light> lights = new Array<Light>();
        for (Light light : this.lights)
        {
            Light newLight = new Light(light.getTexture(),
                                        light.getX(), light.getY(),
                                        light.isFlashing(),
                                        light.getInactiveDuration(),
                                        light.getActiveDuration(),
                                        light.getOffset(),
                                        vehicle,
                                        light.getType());
            lights.add(newLight);
        }
        return lights.toArray(Light.class);
    }

    public boolean isPrimaryColorValid(Color color)
    {
        boolean result = false;
        
        // VehicleColor entries are compared as Color through equals. The first match ends the
        // scan, and an empty list yields false.
        for (Color validColor : this.getValidPrimaryColors())
        {
            if (validColor.equals(color))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }

    public boolean isSecondaryColorValid(Color color)
    {
        boolean result = false;
        
        // The secondary list may be empty when the model has no secondary texture, and then every
        // colour is reported invalid.
        for (Color validColor : this.getValidSecondaryColors())
        {
            if (validColor.equals(color))
            {
                result = true;
                break;
            }
        }

        return result;
    }
    
    public float getRate()
    {
        return rate;
    }

    /**
     * VehicleFactory uses this width to centre a vehicle in its lane. It is the largest of the
     * primary, secondary and detail widths; a missing secondary texture counts as 0.
     */
    public float getWidth() {
        // Region widths are ints widened to float for the comparison.
        float pWidth = this.getPrimary().getRegionWidth();
        float sWidth = 0;
        float dWidth = this.getDetails().getRegionWidth();

        if (this.getSecondary() != null) {
            sWidth = this.getSecondary().getRegionWidth();
        }

        // Ties favour the primary width. When the secondary and detail widths tie above it, dWidth
        // is returned, which is the same value. For example, primary 40 with no secondary and
        // details 44 gives 44.
        if (pWidth >= sWidth && pWidth >= dWidth) {
            return pWidth;
        } else {
            if (sWidth > pWidth && sWidth > dWidth) {
                return sWidth;
            } else {
                return dWidth;
            }
        }
    }

    /**
     * Applies the same selection as getWidth to region heights, with a missing secondary layer
     * counting as 0.
     */
    public float getHeight() {
        float pHeight = this.getPrimary().getRegionHeight();
        float sHeight = 0;
        float dHeight = this.getDetails().getRegionHeight();

        if (this.getSecondary() != null) {
            sHeight = this.getSecondary().getRegionHeight();
        }

        if (pHeight >= sHeight && pHeight >= dHeight) {
            return pHeight;
        } else {
            if (sHeight > pHeight && sHeight > dHeight) {
                return sHeight;
            } else {
                return dHeight;
            }
        }
    }
    
    public static VehiclePrototype loadFromFile(FileHandle fileHandle)
    {
        VehiclePrototype result = null;
        // A missing handle or a directory yields null without logging; a JSON root that is not an
        // object logs an error and also yields null.
        if (fileHandle.exists() && !fileHandle.isDirectory())
        {
            JsonReader reader = new JsonReader();
            JsonValue file = reader.parse(fileHandle);
            if (file.isObject())
            {
                ResourceManager rm = GameManager.getService(ResourceManager.class);
                assert (rm != null);
                
                Array<VehicleColor> primaryColors = new Array<VehicleColor>(VehicleColor.class);
                Array<VehicleColor> secondaryColors = new Array<VehicleColor>(VehicleColor.class);
                Array<Light> lights = new Array<Light>(Light.class);
                
                // name, primary, details and shadow are required, because JsonValue.getString
                // without a default throws when the key is absent. secondary is optional, and rate
                // defaults to 1.
                String name = file.getString("name");
                String primary = file.getString("primary");
                String secondary = file.getString("secondary", "");
                String details = file.getString("details");
                String shadow = file.getString("shadow");
                float rate = file.getFloat("rate", 1);
                
                TextureRegion primaryTex = rm.get(primary, TextureRegion.class);
                TextureRegion secondaryTex = rm.get(secondary, TextureRegion.class);
                TextureRegion shadowTex = rm.get(shadow, TextureRegion.class);
                TextureRegion detailsTex = rm.get(details, TextureRegion.class);
                
                JsonValue colors = file.get("colors");
                if (colors != null && colors.isArray())
                {
                    // Each colour entry needs a name. An unset rate defaults to 1, and an unset
                    // unlock leaves the colour free to use.
                    for (JsonValue color = colors.child(); color != null; color = color.next())
                    {
                        String colorName = color.getString("name");
                        boolean isPrimary = color.getBoolean("primary", false);
                        boolean isSecondary = color.getBoolean("secondary", false);
                        String hex = color.getString("hex", null);
                        float colorRate = color.getFloat("rate", 1);

                        String unlockId = color.getString("unlock", null);
                        Achievement unlock = null;

                        // A missing repository or an unknown id only logs an error and leaves the
                        // colour without an unlock requirement.
                        if (unlockId != null) {
                            AchievementRepository achievementRepo = GameManager.getService(AchievementRepository.class);
                            if (achievementRepo != null) {
                                unlock = achievementRepo.get(unlockId);

                                if (unlock == null) {
                                    GameManager.app.error("VehiclePrototype", "no achievement with id '" + unlockId + "' found.");
                                }
                            } else {
                                GameManager.app.error("VehiclePrototype", "no achievement repository found.");
                            }
                        }
                        
                        // valueOf is tried first with the name and optional hex. When it returns
                        // null, the colour is built from r, g and b, each defaulting to 1, with
                        // alpha fixed at 1.
                        VehicleColor vehicleColor = VehicleColor.valueOf(colorName, hex, colorRate, unlock);
                        if (vehicleColor == null)
                        {
                            float r = color.getFloat("r", 1);
                            float g = color.getFloat("g", 1);
                            float b = color.getFloat("b", 1);
                            
                            vehicleColor = new VehicleColor(colorName, r, g, b, 1, colorRate, unlock);
                        }
                        // An entry with neither flag becomes a primary colour only, one with just
                        // the secondary flag a secondary colour only, and one with both flags goes
                        // into both lists.
                        if (isPrimary || !isSecondary)
                            primaryColors.add(vehicleColor);
                        if (isSecondary)
                            secondaryColors.add(vehicleColor);
                    }
                }
                else
                {
                    // Loading continues after this log, but with no primary colours the
                    // constructor call below throws IllegalArgumentException.
                    GameManager.app.error("VehiclePrototype", "colors is not an array");
                }
                
                JsonValue lightValues = file.get("lights");
                if (lightValues != null && lightValues.isArray())
                {
                    for (JsonValue light = lightValues.child(); light != null; light = light.next())
                    {
                        String texture = light.getString("texture");
                        float x = light.getFloat("x");
                        float y = light.getFloat("y");
                        float active = light.getFloat("active", 0);
                        // inactive falls back to the active value, so omitting it gives both
                        // durations the same length.
                        float inactive = light.getFloat("inactive", active);
                        float offset = light.getFloat("offset", 0);
                        boolean flashing = light.getBoolean("flashing", false);
                        // Enum.valueOf throws IllegalArgumentException for an unknown type name,
                        // which aborts the whole load.
                        Light.Type type = Light.Type.valueOf(light.getString("type"));
                        
                        TextureRegion textureRegion = rm.get(texture, TextureRegion.class);
                        
                        // The owner is null because these are templates, copied per vehicle by
                        // getLights(Vehicle). The constructor takes inactive before active.
                        Light newLight = new Light(textureRegion, x, y, flashing, inactive, active, offset, null, type);
                        lights.add(newLight);
                    }
                }
                else
                {
                    GameManager.app.error("VehiclePrototype", "lights is not an array");
                }
                
                // The unlock is applied after construction because the constructor has no
                // parameter for it.
                result = new VehiclePrototype(name, primaryTex, secondaryTex, detailsTex, shadowTex, rate, primaryColors.toArray(), secondaryColors.toArray(), lights.toArray());
                
                String unlock = file.getString("unlock",null);
                
                // As with colour unlocks, a missing repository or an unknown id only logs, and the
                // prototype then stays unlocked for every profile.
                if(unlock != null){
                    AchievementRepository achievementRepo = GameManager.getService(AchievementRepository.class);
                    if(achievementRepo!= null)
                    {
                        Achievement achieve = achievementRepo.get(unlock);
                        if(achieve!=null)
                            result.setUnlock(achieve);
                        else
                            GameManager.app.error("VehiclePrototype","no achievement with id '"+unlock+"' found.");
                    } else {
                        GameManager.app.error("VehiclePrototype", "no achievement repository found.");
                    }
                }
                
                
            }
            else
            {
                GameManager.app.error("VehiclePrototype", "file is not a json object");
            }
        }
        
        return result;
    }
}
