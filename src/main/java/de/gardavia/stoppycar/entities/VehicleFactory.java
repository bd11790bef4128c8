/*
 * Builds Vehicle instances for the player, ordinary traffic, the tutorial and emergency traffic
 * from VehiclePrototype resources. The constructor caches the civil, emergency and truck
 * prototypes registered under their key prefixes. Each public create method picks a prototype and
 * a Behaviour, then hands off to createVehicle, which places the vehicle across its lane, rolls
 * its colours and sets its speed. The ResourceManager service must be registered before
 * construction, and each prototype list a method draws from must be non-empty.
 */
package de.gardavia.stoppycar.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import de.gardavia.stoppycar.behaviour.Behaviour;
import de.gardavia.stoppycar.behaviour.ConstantDriving;
import de.gardavia.stoppycar.behaviour.Npc;
import de.gardavia.stoppycar.behaviour.Player;
import de.gardavia.stoppycar.player.PlayerProfile;

import java.util.Random;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.resources.ResourceManager;

public class VehicleFactory
{
    
    /**
     * Lane ids accepted by createVehicle; any other value makes it throw IllegalArgumentException.
     * RESCUE_LANE is used only by createEmergencyVehicle.
     */
    public static final int LEFT_LANE = 0;
    public static final int MIDDLE_LANE = 1;
    public static final int RIGHT_LANE = 2;
    public static final int RESCUE_LANE = 99;
    
    /**
     * One generator drives every random choice here: prototype, rate threshold, lane offset and
     * colours.
     */
    private Random random = new Random();
    
    private VehiclePrototype[] civilPrototypes;
    private VehiclePrototype[] emergencyPrototypes;
    private VehiclePrototype[] truckPrototypes;
    
    
    public VehicleFactory()
    {
        // Get vehicles from resource manager
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert (rm != null);
        
        // The arrays are filled once here, so prototypes registered later are never picked. An
        // empty array makes the matching create method fail, since Random.nextInt(0) throws.
        civilPrototypes = rm.getListByPrefix("proto#civil#", VehiclePrototype.class).values().toArray().toArray(VehiclePrototype.class);
        emergencyPrototypes = rm.getListByPrefix("proto#emergency#", VehiclePrototype.class).values().toArray().toArray(VehiclePrototype.class);
        truckPrototypes = rm.getListByPrefix("proto#trucks#", VehiclePrototype.class).values().toArray().toArray(VehiclePrototype.class);
    }
    
    
    public Vehicle createPlayerVehicle(float y, float speedY)
    {
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert (rm != null);
        PlayerProfile playerProfile = GameManager.getService(PlayerProfile.class);
        
        // The selected vehicle name is appended to the civil prefix; a name with no prototype
        // falls back to the supermini prototype.
        VehiclePrototype prototype = rm.get("proto#civil#" + playerProfile.getSelectedVehicle(), VehiclePrototype.class);
        if (prototype == null)
            prototype = rm.get("proto#civil#supermini", VehiclePrototype.class);
        
        Vehicle result = createVehicle(MIDDLE_LANE, y, speedY, prototype, new Player());
        // Replaces the primary colour that createVehicle rolled with the profile's choice. The
        // stored colour index must lie within the prototype's valid primary colours, or this
        // throws ArrayIndexOutOfBoundsException.
        result.setPrimaryColor(prototype.getValidPrimaryColors()[playerProfile.getSelectedColor()]);
        
        return result;
    }
    
    
    public Vehicle createNpcVehicle(int lane, float y, float speedY)
    {
        // type is drawn once, outside the loop. On the right lane about one call in three
        // therefore searches only trucks on every retry, and all other calls search only civil
        // prototypes.
        int type = random.nextInt(3);
        float rate = random.nextFloat();
        int counter = 0;
        VehiclePrototype prototype;
        // Bounded rejection sampling keeps a prototype once its rate reaches the random threshold,
        // and keeps the sixth draw if none does. A threshold of 0.7 rejects a rate of 0.5, while a
        // rate of 1 always passes, so low-rate prototypes appear less often.
        do
        {
            if (lane == RIGHT_LANE && type == 0)
            {
                prototype = truckPrototypes[random.nextInt(truckPrototypes.length)];
            }
            else
            {
                prototype = civilPrototypes[random.nextInt(civilPrototypes.length)];
            }
            ++counter;
        }
        while (prototype.getRate() < rate && counter < 6);
        
        return createVehicle(lane, y, speedY, prototype, new Npc());
    }
    
    
    public Vehicle createTutorialVehicle(int lane, float y, float speedY)
    {
        // Uniform pick with no rate weighting, paired with a constant-driving behaviour.
        VehiclePrototype prototype = civilPrototypes[random.nextInt(civilPrototypes.length)];
        
        return createVehicle(lane, y, speedY, prototype, new ConstantDriving());
    }
    
    
    public Vehicle createEmergencyVehicle(float y, float speedY)
    {
        VehiclePrototype prototype;
        int counter = 0;
        float rate = random.nextFloat();
        do
        {
            prototype = emergencyPrototypes[random.nextInt(emergencyPrototypes.length)];
            ++counter;
        }
        while (prototype.getRate() < rate && counter < 6);
        
        return createVehicle(RESCUE_LANE, y, speedY, prototype, new ConstantDriving());
    }
    
    
    Vehicle createVehicle(int lane, float y, float speed, VehiclePrototype prototype, Behaviour behaviour)
    {
		/*
		 * Vehicle x is the lane position - (vehicle width / 2), plus a small random offset
		 */
        
        ResourceManager rm = GameManager.getService(ResourceManager.class);
        assert (rm != null);
        
        TextureRegion road = rm.get("road#", TextureRegion.class);
        
        float x;
        // Random offset in [-10, 10), so vehicles in the same lane do not line up exactly.
        float offset = random.nextFloat() * 20 - 10;
        
        // Lane centres use int arithmetic, so each fraction is truncated before the half-width is
        // subtracted. With a 480-wide road and a 60-wide prototype, before the offset: left 80 -
        // 30 = 50, middle 240 - 30 = 210, right 400 - 30 = 370, rescue 1920 / 11 = 174, giving
        // 144.
        switch (lane)
        {
            case LEFT_LANE:
                x = road.getRegionWidth() * 1 / 6 - prototype.getWidth() / 2 + offset;
                break;
            case MIDDLE_LANE:
                x = road.getRegionWidth() * 3 / 6 - prototype.getWidth() / 2 + offset;
                break;
            case RIGHT_LANE:
                x = road.getRegionWidth() * 5 / 6 - prototype.getWidth() / 2 + offset;
                break;
            case RESCUE_LANE:
                x = road.getRegionWidth() * 4 / 11 - prototype.getWidth() / 2 + offset;
                break;
            default:
                throw new IllegalArgumentException("lane must be greater than or equals 0 and less than 3 or equals 99 for rescue lane");
        }
        
        Vehicle result = new Vehicle(prototype, x, y, behaviour);
        
        //pick a primary color depending on the vehicles color rate
        int counter = 0;
        float rate = random.nextFloat();
        VehicleColor color;
        // Uses the same bounded rejection sampling as the prototype pick, weighted by each
        // colour's rate. The prototype constructor guarantees at least one primary colour to draw
        // from.
        do
        {
            color = prototype.getValidPrimaryColors()[random.nextInt(prototype.getValidPrimaryColors().length)];
            ++counter;
        }
        while (color.rate < rate && counter < 6);
        
        //set the color
        result.setPrimaryColor(color);
        
        //do the same for the secondary color
        if (prototype.getValidSecondaryColors().length > 0)
        {
            // This roll only runs when the prototype lists secondary colours; otherwise no
            // secondary colour is set here.
            counter = 0;
            rate = random.nextFloat();
            do
            {
                color = prototype.getValidSecondaryColors()[random.nextInt(prototype.getValidSecondaryColors().length)];
                ++counter;
            }
            while (color.rate < rate && counter < 6);
            
            result.setSecondaryColor(color);
        }
        
        result.setSpeed(speed);
        
        return result;
    }
}
