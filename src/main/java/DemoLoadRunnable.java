/*
 * Loads the demo image chosen on a DemoForm from the application's resources, wraps it in a new
 * CardImageCanvas whose return screen is the demo list, and makes that canvas current; any
 * exception shows its text on the form's INFO screen instead.
 */
import javax.microedition.lcdui.Image;

final class DemoLoadRunnable
    implements Runnable
{

    public final void run()
    {
        try
        {
            DemoForm.setSrcImg(demoForm, Image.createImage(DemoForm.getSelectedPath(demoForm)));
            byte buffer[] = new byte[100];
            DemoForm.setDecoder(demoForm, new CardImageCanvas(2, buffer, DemoForm.getDemoList(demoForm), null));
            DemoForm.getDecoder(demoForm).setImage(DemoForm.getSrcImg(demoForm), null);
            DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getDecoder(demoForm));
        }
        catch(Exception e)
        {
			DemoForm.getInfoForm(demoForm).deleteAll();
            DemoForm.getInfoForm(demoForm).append("Error - Exception:\n" + e.toString());
            DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getInfoForm(demoForm));
        }
    }

    DemoLoadRunnable(DemoForm demoform)
    {
        demoForm = demoform;
    }

    private final DemoForm demoForm;
}
