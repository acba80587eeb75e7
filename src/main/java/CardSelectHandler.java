import javax.microedition.lcdui.Display;

/**
 * Color scheme for card selection: the background and the focused text are light cyan, and every
 * other element is black.
 */
final class CardSelectHandler extends ColorProvider 
{

			private int backgroundColor = 0xCCFFFF;
			private int padding = 0;

			CardSelectHandler(CardListForm owner) 
			{
			}

			public final int getColor(int element) 
			{
				switch (element)
				{
				 	case Display.COLOR_BACKGROUND:
				 	case Display.COLOR_HIGHLIGHTED_FOREGROUND: return backgroundColor;
					case Display.COLOR_FOREGROUND:
					case Display.COLOR_HIGHLIGHTED_BACKGROUND:
					case Display.COLOR_BORDER:
					case Display.COLOR_HIGHLIGHTED_BORDER: return 0;
					default: return 0;
				}
			}
}
