/*
 * Frame-based animation: an Animation holds several FrameSets and shows the one picked by index,
 * each FrameSet cycles through its Frames by accumulated time, and each Frame pairs a texture
 * region with a display duration. Callers drive it by calling update with the frame delta, which
 * advances only the current set and only while the animated flag is on, then read getRegion for
 * what to draw. clone copies every set and frame, but the frames keep referring to the same
 * TextureRegion objects.
 */
package net.seldelia.kengine.evo.graphics;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import net.seldelia.kengine.evo.GameManager;
import net.seldelia.kengine.evo.interfaces.Updateable;

public class Animation implements Updateable, Cloneable
{
	private boolean animated;
	
	private int currentFrameSet;
	private Array<FrameSet> frameSets;
	
	public Animation(FrameSet... frameSets)
	{
		this.frameSets = new Array<FrameSet>();
		
		this.frameSets.addAll(frameSets);
	}
	
	@Override
	public void update(float delta)
	{
		// When not animated the current set keeps its frame and elapsed time, so it resumes where
		// it stopped.
		if (isAnimated())
		{
			getCurrentFrameSet().update(delta);
		}
	}
	
	@Override
	public Animation clone()
	{
		Array<FrameSet> clonedFrameSets = new Array<FrameSet>();
		for (FrameSet set : frameSets)
		{
			clonedFrameSets.add(set.clone());
		}
		
		// The clone starts from the default flag and index, so both are copied over afterwards.
		Animation cloned = new Animation(clonedFrameSets.toArray(FrameSet.class));
		cloned.animated = this.animated;
		cloned.currentFrameSet = this.currentFrameSet;
		
		return cloned;
	}
	
	public FrameSet getCurrentFrameSet()
	{
		// With no frame sets, get throws for any index, so an Animation needs at least one set
		// before update or getRegion.
		return frameSets.get(currentFrameSet);
	}
	
	public void setCurrentFrameSet(int frameSetId)
	{
		if (frameSetId < 0 || frameSetId >= frameSets.size)
			throw new IllegalArgumentException("frame set id out of range");
		
		currentFrameSet = frameSetId;
	}
	
	/**
	 * Linear search where the first matching alias wins; if none matches, the error is logged and
	 * the current set stays as it was.
	 */
	public void setCurrentFrameSet(String alias)
	{
		for (int i = 0; i < frameSets.size; i++)
		{
			if (frameSets.get(i).getAlias().equals(alias))
			{
				// Switching sets leaves the chosen set's own frame and elapsed time as they were.
				currentFrameSet = i;
				return;
			}
		}
		GameManager.app.error("Animation", "No frame with alias '" + alias + "' found.");
	}
	
	public boolean hasFrameSet(String alias)
	{
		for (FrameSet frameSet : frameSets)
		{
			if (frameSet.getAlias().equals(alias))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isAnimated()
	{
		return animated;
	}
	
	public void setAnimated(boolean animated)
	{
		this.animated = animated;
	}
	
	/**
	 * Gives every frame of every set the same duration.
	 */
	public void setDuration(float duration)
	{
		for (FrameSet fs : frameSets)
		{
			fs.setDuration(duration);
		}
	}
	
	public TextureRegion getRegion()
	{
		return getCurrentFrameSet().getCurrentFrame().getRegion();
	}
	
	public static class FrameSet implements Updateable, Cloneable
	{
		private int currentFrame;
		private float elapsed;
		
		private String alias;
		
		private Array<Frame> frames;
		
		public FrameSet(String alias, Frame... frames)
		{
			this.alias = alias;
			
			this.frames = new Array<Frame>();
			
			this.frames.addAll(frames);
		}
		
		public FrameSet(Frame... frames)
		{
			this("", frames);
		}
		
		@Override
		public void update(float delta)
		{
			// Leftover time carries over and one large delta can skip several frames. Example with
			// 0.1 per frame, elapsed 0.05 and delta 0.2: elapsed becomes 0.25, then 0.15 on frame
			// 1, then 0.05 on frame 2. The loop ends only while frame durations are positive.
			elapsed += delta;
			while (elapsed >= frames.get(currentFrame).getDuration())
			{
				elapsed -= frames.get(currentFrame).getDuration();
				// The modulo wraps back to frame 0 after the last frame, so the set loops for
				// ever.
				currentFrame = (currentFrame + 1) % frames.size;
			}
		}
		
		@Override
		public FrameSet clone()
		{
			Array<Frame> clonedFrames = new Array<Frame>();
			for (Frame f : frames)
			{
				clonedFrames.add(f.clone());
			}
			
			// The copy starts at frame 0 with no elapsed time, since the position is not passed
			// on.
			return new FrameSet(alias, clonedFrames.toArray(Frame.class));
		}
		
		public Frame getCurrentFrame()
		{
			return frames.get(currentFrame);
		}
		
		public void setCurrentFrame(int frame)
		{
			if (frame < 0 || frame >= frames.size)
				throw new IllegalArgumentException("frame id out of range");
			
			currentFrame = frame;
		}
		
		public void setDuration(float duration)
		{
			for (Frame f : frames)
			{
				f.setDuration(duration);
			}
		}
		
		public String getAlias()
		{
			return alias;
		}
		
	}
	
	public static class Frame implements Cloneable
	{
		private TextureRegion region;
		private float duration;
		
		public Frame(TextureRegion region, float duration)
		{
			this.region = region;
			this.duration = duration;
		}
		
		@Override
		public Frame clone()
		{
			return new Frame(region, duration);
		}
		
		public TextureRegion getRegion()
		{
			return region;
		}
		
		public float getDuration()
		{
			return duration;
		}
		
		public void setDuration(float duration)
		{
			this.duration = duration;
		}
	}
}
