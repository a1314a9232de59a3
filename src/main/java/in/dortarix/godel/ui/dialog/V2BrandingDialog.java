package in.dortarix.godel.ui.dialog;

import android.app.Dialog;

//the base class that all branding classes of v2 must extend
public abstract class V2BrandingDialog implements DialogType {
	
	//getter for start dialog's layout
	public abstract int getStartLayout();
	
	//the styling method for start waiting dialog. It gives the Dialog object for styling it(eg. placing, coloring, adding custom images, etc.)
	public abstract void styleStartDialog(Dialog dialog);
	
	//getter for end dialog's layout
	public abstract int getEndLayout();
	
	//the styling method for end dialog. It gives the dialog object for styling it(eg. placing, coloring, adding custom images, etc.)
	public abstract void styleEndDialog(Dialog dialog);

}
