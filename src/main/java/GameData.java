/**
 * Fixed lookup tables for text rendering and a ten-entry default score list. Each code array pairs
 * entry for entry with its width arrays: 50 character codes with regular and bold widths, and 12
 * digit and separator codes with their own widths. This shape matches TextPager.loadFont, which
 * places glyphs left to right in code-array order and indexes widths by char code. Every code
 * stays below 256 for that reason. Player names are padded to six characters, and the scores are
 * listed from highest to lowest.
 */
public interface GameData {
    int[] charCodes = new int[] {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
        ',', '.', ':', '-', ';', '!', '?', '/', '&', 0x00c4, 0x00d6, 0x00dc, 0x00df,
        ' '
    };
    int[] charWidths = new int[] {
        6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 7, 7, 6, 6, 6, 6, 6, 7, 6, 6, 7, 6, 6, 6,
        3, 6, 6, 6, 6, 6, 5, 6, 6, 6,
        4, 3, 3, 5, 4, 3, 5, 5, 7, 6, 6, 6, 6,
        6
    };

    int[] charWidthsBold = new int[] {
        7, 7, 7, 7, 7, 7, 7, 7, 4, 7, 7, 7, 10, 7, 7, 7, 7, 7, 7, 8, 7, 7, 10, 7, 7, 7,
        5, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        4, 4, 4, 7, 4, 4, 6, 6, 9, 7, 7, 7, 7,
        7
    };

    int[] digitCodes = new int[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ' '
    };
    int[] digitWidths = new int[] {
        6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 3, 3
    };
    int[] digitWidthsBold = new int[] {
        11, 7, 11, 11, 11, 11, 11, 11, 11, 10, 4, 3
    };
    String playerNames[] = {
        "ALPHA ", "BRAVO ", "CLOVER", "DELTA ", "EMBER ", "FALCON", "GOLF  ", "HARBOR",
        "INDIGO", "KESTRL"
    };
    short playerScores[] = {
        11500, 11300, 11100, 10900, 10500, 10300, 10100, 10000, 9000, 8500
    };

}
