package fr.ac6.platform.ui.views;

import org.eclipse.ui.IEditorPart;

/**
 * A view that follows the active editor. A {@link LinkWithEditorPartListener} tells it which
 * editor is active.
 */
public interface ILinkedWithEditorView {

	/**
	 * Called when an editor is activated, and with the active editor when the view becomes
	 * visible.
	 * 
	 * @param activeEditor the active editor
	 */
	public void editorActivated(IEditorPart activeEditor);
}
