package in.dortarix.godel.ui.dialog;

import android.app.Dialog;

//the base class that all branding classes of v3 must extend
public abstract class V3BrandingDialog implements DialogType {

	//getter for dialog's layout
	public abstract int getLayout();
	
	//the styling method for waiting dialog. It gives the Dialog object for styling it(eg. placing, coloring, adding custom images, etc.)
	public abstract void styleDialog(Dialog dialog);
	
}
