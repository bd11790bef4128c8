package de.gardavia.stoppycar.modules.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;

/**
 * Input processor which consists of multiple input processors.
 * <p>
 * The user must handle any {@code null} that can be returned by
 * the {@link MultipleInputProcessor#getInputProcessor(int)} call.
 */
public class MultipleInputProcessor implements InputProcessor {

    /**
     * Index order is dispatch order: lower indices see every event first.
     */
    private Array<InputProcessor> inputProcessors;

    /**
     * Constructor with all input processors that should be initially added.
     *
     * @param inputProcessors all input processors to add
     */
    public MultipleInputProcessor(InputProcessor... inputProcessors) {
        // Processors are kept in argument order; with no arguments the chain starts empty.
        this.inputProcessors = new Array<>(inputProcessors);
    }

    /**
     * Returns the input processor at the specified index.
     *
     * @param index index of the input processor
     * @return the input processor, may be {@code null}
     */
    public InputProcessor getInputProcessor(int index) {
        // An index at or past the current size throws; null is returned only for a null entry.
        return inputProcessors.get(index);
    }

    /**
     * Sets the input processor at the specified index.
     *
     * @param inputProcessor the input processor to add
     * @param index          place of the input processor
     */
    public void setInputProcessor(InputProcessor inputProcessor, int index) {
        // Replaces an existing slot and does not grow the chain; a null here stops dispatch at
        // this index.
        inputProcessors.set(index, inputProcessor);
    }

    /**
     * Inserts the input processor at the specified place.
     *
     * @param inputProcessor the input processor to add
     * @param index          place of the input processor
     */
    public void insertInputProcessor(InputProcessor inputProcessor, int index) {
        // Processors at and after the index shift back one place, so they see events after the new
        // one.
        inputProcessors.insert(index, inputProcessor);
    }

    /**
     * Adds an input processor to the end.
     *
     * @param inputProcessor the input processor to add
     */
    public void addInputProcessor(InputProcessor inputProcessor) {
        inputProcessors.add(inputProcessor);
    }

    /**
     * Removes the input processor and returns whether the removing was
     * successfully.
     *
     * @param inputProcessor the input processor to remove
     * @return true when the input processor does exist before
     */
    public boolean removeInputProcessor(InputProcessor inputProcessor) {
        // Compared by identity, so an equal but distinct instance is not removed; only the first
        // occurrence goes.
        return inputProcessors.removeValue(inputProcessor, true);
    }

    /**
     * Removes the input processor at the specified place.
     *
     * @param index place of the to removing input processor
     * @return the removed input processor
     */
    public InputProcessor removeInputProcessor(int index) {
        return inputProcessors.removeIndex(index);
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean handled = false;
        // The first processor returning true ends dispatch; later ones never see the event.
        for (InputProcessor inputProcessor : inputProcessors) {
            // A null entry ends the loop, so no processor after it receives any event.
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.keyDown(keycode);
            if (result) {
                handled = true;
                break;
            }
        }
        // False when the chain is empty, starts with null, or nobody handled the key.
        return handled;

    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = false;
        // Same rules as keyDown: first handler wins, a null entry stops dispatch.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.keyUp(keycode);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean keyTyped(char character) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.keyTyped(character);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.touchDown(screenX, screenY, pointer, button);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.touchUp(screenX, screenY, pointer, button);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.touchDragged(screenX, screenY, pointer);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.mouseMoved(screenX, screenY);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        boolean handled = false;
        // Same first-handler-wins and null-stops rules as keyDown.
        for (InputProcessor inputProcessor : inputProcessors) {
            if (inputProcessor == null)
                break;

            boolean result = inputProcessor.scrolled(amountX, amountY);
            if (result) {
                handled = true;
                break;
            }
        }
        return handled;
    }

}
