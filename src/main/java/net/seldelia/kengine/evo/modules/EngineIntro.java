/*
 * Plays the engine intro. The engine logo pieces and two support logos are animated by one tween
 * timeline, and the module reports itself finished when that timeline completes. show loads the
 * sprites, sizes the camera to the screen's aspect ratio and starts the timeline. update advances
 * the timeline, render draws the sprites, and onEvent turns the timeline callbacks into the
 * finished flag. show must run before update or render, since the manager and sprites are created
 * there.
 */
package net.seldelia.kengine.evo.modules;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.seldelia.kengine.evo.GameLauncher;
import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.tween.accessors.SpriteAccessor;

public class EngineIntro extends AbstractGameModule implements TweenCallback {

	private Sprite klogo,engine;
	private Sprite[] supports;
	private TweenManager manager;
	/**
	 * Camera size in world units, derived in show from the sprite sizes and the screen aspect
	 * ratio.
	 */
	private int width,height;

	@Override
	public void show () {
		GameLauncher launcher = GameManager.getService(GameLauncher.class);
		setBackground(Color.WHITE);

		// Load sprites
		klogo = new Sprite(launcher.getEngineResources().get("engine_logo#klogo",TextureRegion.class));
		engine = new Sprite(launcher.getEngineResources().get("engine_logo#engine",TextureRegion.class));
		supports = new Sprite[]{
			new Sprite(launcher.getEngineResources().get("libgdx_logo",Texture.class)),
			new Sprite(launcher.getEngineResources().get("tween_logo",Texture.class))
		};

		// Set up camera system
		if(GameManager.graphics.getWidth() > GameManager.graphics.getHeight()) {
			// Landscape: the height fits the stacked logo, the engine text, two support rows and a
			// 50 unit margin, and the width follows the aspect ratio. For example, a stacked
			// height of 400 on a 1280x720 screen gives a width of 711.
			height = (int)(klogo.getHeight()+engine.getHeight()+supports[0].getHeight()*2+50);
			width = (int)(((float)GameManager.graphics.getWidth()/GameManager.graphics.getHeight())*height);
		} else {
			// Portrait: the width is 1.5 logo widths and the height follows the aspect ratio. A
			// 200 wide logo on a 720x1280 screen gives 300 by 533.
			width = (int)(klogo.getWidth()*1.5);
			height = (int)(((float)GameManager.graphics.getHeight()/GameManager.graphics.getWidth())*width);
		}
		Camera cam = new OrthographicCamera(width,height);
		// Moves the view so world coordinates run from 0,0 at the bottom left to width,height.
		cam.translate(width/2,height/2,0);
		setCamera(cam);

		// Calc space for support icons
		float supportPart = width/(supports.length+1);

		// Set up animations
		manager = new TweenManager();
		// In a sequence each pushed entry starts after the previous one ends, while Tween.set
		// entries apply instantly.
		Timeline timeline = Timeline.createSequence();

		// 1. Place supports below the screen
		for(int i=0; i<supports.length; i++) {
			// Each support is centered at (i+1) times supportPart, an integer share of the width.
			// With width 711 and two supports, supportPart is 237, so the centers are 237 and 474.
			// The supports start just below the bottom edge and fully opaque.
			timeline = timeline.push(Tween.set(supports[i],SpriteAccessor.POSITION)
				.target(((i+1)*supportPart)-supports[i].getWidth()/2,-supports[i].getHeight()))
				.push(Tween.set(supports[i],SpriteAccessor.ALPHA).target(1));
		}

		// 2. Move K in from the left and drop engine in from the top afterwards
		timeline = timeline.push(Tween.set(klogo,SpriteAccessor.POSITION)
			.target(-klogo.getWidth(),(height-klogo.getHeight())/2+engine.getHeight()/2))
			.push(Tween.set(klogo,SpriteAccessor.ALPHA).target(1))
			.push(Tween.set(engine,SpriteAccessor.POSITION)
			.target((width-engine.getWidth())/2,height+engine.getHeight()))
			.push(Tween.set(engine,SpriteAccessor.ALPHA).target(1))
			.push(Tween.to(klogo,SpriteAccessor.POSITION_X,1.5f)
			.target((width-klogo.getWidth())/2))
			.pushPause(0.5f)
			.push(Tween.to(engine,SpriteAccessor.POSITION_Y,1.5f)
				.target((height-engine.getHeight()-klogo.getHeight())/2)
				.ease(TweenEquations.easeOutBounce))
			.pushPause(0.5f);

		// 3. Move support icons in
		timeline = timeline.beginParallel();
		// Inside the parallel block all supports rise to y 0 together over one second.
		for(Sprite s: supports) {
			timeline = timeline.push(Tween.to(s,SpriteAccessor.POSITION_Y,1).target(0));
		}
		// Holds the finished picture for two seconds.
		timeline = timeline.end().pushPause(2f);

		// 4. Fade out all sprites
		timeline = timeline.beginParallel()
			.push(Tween.to(klogo,SpriteAccessor.ALPHA,1).target(0))
			.push(Tween.to(engine,SpriteAccessor.ALPHA,1).target(0));
		// Supports fade together with both logo pieces.
		for(Sprite s: supports) {
			timeline = timeline.push(Tween.to(s,SpriteAccessor.ALPHA,1).target(0));
		}
		// Callbacks fire at BEGIN and COMPLETE. Nothing moves until update drives the manager.
		timeline.end().pushPause(0.5f).setCallback(this).setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE).start(manager);
	}

	@Override
	public void dispose () {

	}

	@Override
	public void hide() {

	}

	@Override
	public void render (SpriteBatch batch) {
		// Supports are drawn first, so the logo pieces appear on top.
		batch.begin();
		for(Sprite s: supports) s.draw(batch);
		klogo.draw(batch);
		engine.draw(batch);
		batch.end();
	}

	@Override
	public void renderUI(SpriteBatch batch) {

	}

	@Override
	public void update(float delta) {
		// Timeline callbacks, and with them the finished flag, fire from inside this call.
		manager.update(delta);
	}

	@Override
	public void onEvent (int type, BaseTween<?> source) {
		// COMPLETE comes after the final half-second pause, ending the intro.
		if(type == TweenCallback.COMPLETE) {
			setFinished(true);
		}
		// BEGIN clears any finished state when the timeline starts.
		if(type == TweenCallback.BEGIN) setFinished(false);
	}

}
