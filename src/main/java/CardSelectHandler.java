/**
 * Color scheme for card selection: elements 0 and 3 are light cyan, and every other element is
 * black.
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
				 	case 0:
				 	case 3: return backgroundColor;
					case 1:
					case 2:
					case 4:
					case 5: return 0;
					default: return 0;
				}
			}
}
