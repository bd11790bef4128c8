/*
 * Resolves engine asset paths to internal file handles, depending on the running platform.
 */
package net.seldelia.kengine.evo.utils;

import com.badlogic.gdx.files.FileHandle;

import net.seldelia.kengine.evo.GameManager;

public class ResourceUtils {
    private ResourceUtils() {}
    
    public static FileHandle toEngineResource(String path) {
        FileHandle handle;
        
        // Android uses the path as given, and every other platform gets an "assets/" prefix, so
        // "img/a.png" becomes "assets/img/a.png".
        switch (GameManager.app.getType()) {
            case Android:
                handle = GameManager.files.internal(path);
                break;
            default:
                handle = GameManager.files.internal("assets/" + path);
                break;
        }
        
        return handle;
    }
}
