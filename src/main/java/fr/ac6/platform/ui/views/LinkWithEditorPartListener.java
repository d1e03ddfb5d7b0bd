package fr.ac6.platform.ui.views;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener that tells a linked view the active editor: when an editor is activated, and when
 * the view itself becomes visible.
 */
public class LinkWithEditorPartListener implements IPartListener2 {

	private final ILinkedWithEditorView view;

	public LinkWithEditorPartListener(ILinkedWithEditorView view) {
		this.view = view;
	}

	@Override
	public void partActivated(IWorkbenchPartReference ref) {
		IWorkbenchPart part = ref.getPart(false);
		if (part instanceof IEditorPart) {
			view.editorActivated((IEditorPart) part);
		}
	}

	@Override
	public void partVisible(IWorkbenchPartReference ref) {
		// The view catches up with the editor that was activated while it was hidden.
		if (ref.getPart(false) == view) {
			IEditorPart editor = ref.getPage().getActiveEditor();
			if (editor != null) {
				view.editorActivated(editor);
			}
		}
	}
}
