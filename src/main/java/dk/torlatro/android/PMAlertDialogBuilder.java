/*
 * Wraps AlertDialog.Builder so its setters chain with this type, and deploy shows the dialog only
 * when no dialog with the same tag is up, tracked in one static set.
 */
package dk.torlatro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds an alert dialog and shows it under a tag. A tag whose dialog is still up is not shown
 * again.
 */
public class PMAlertDialogBuilder extends AlertDialog.Builder
{
    private static final Set<String> shownTags = new HashSet<String>();

    public PMAlertDialogBuilder(Activity activity)
    {
        super(activity);
    }

    public PMAlertDialogBuilder setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

    public PMAlertDialogBuilder setMessage(String message)
    {
        super.setMessage(message);
        return this;
    }

    public PMAlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener)
    {
        super.setPositiveButton(text, listener);
        return this;
    }

    public void deploy(final String tag)
    {
        // add returns false for a tag already present, so a second deploy under a tag whose dialog
        // is still open returns without showing anything.
        if(!shownTags.add(tag))
        {
            return;
        }
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // Any dismissal frees the tag, so the next deploy under it shows again.
                shownTags.remove(tag);
            }
        });
        show();
    }
}
