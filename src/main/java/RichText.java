/**
 * Parses text whose lines may hold blocks written as [letter,first,second,third]. Only the second
 * field of a block stays in the stripped line text. The letter and the other fields are kept in
 * per-line arrays and in flattened arrays.
 */
public final class RichText {

    public RichText(String plainText, int maxLineChars) {
        this.parse(plainText, maxLineChars);
    }

    /**
     * inBrackets, inReading and parseState are fields, not locals, so a block still open at the
     * end of one line is still open when the next line is scanned.
     */
    private void parse(String rawText, int maxLineChars) {
        final boolean LINE_BREAK = GameContext.useBitmapFont;

        // The arrays are created only after this check. For null or empty input every array field
        // and plainText stay null, and segmentCount stays 0.
        if (rawText == null || rawText.equals("")) {
            return;
        }
        
        // Split the raw text into lines
        String[] lines = Utils.wrapText(rawText, Integer.MAX_VALUE, LINE_BREAK);
        
        // Initialize storage arrays sized to the number of lines
        this.baseTexts = new String[lines.length][0];       // letter that opens each [..] block
        this.readingTexts = new String[lines.length][0];    // field after the first comma of each block
        this.readingEnds = new String[lines.length][0];     // field after the second comma of each block
        this.readingExtras = new String[lines.length][0];   // field after the third comma of each block
        this.charOffsets = new int[lines.length][0];        // offset of each block in the stripped line
        this.flatPositions = new int[0];
        this.flatBaseTexts = new String[0];
        this.flatReadings = new String[0];
        this.flatSegmentBases = new String[0];
        this.flatExtras = new String[0];
        this.lineTexts = new String[0];
        this.segments = new String[0][];
        this.plainText = "";

        // Parse each line
        for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
            int lineLen = lines[lineIdx].length();
            // These positions are found when each block's letter is seen. firstBracketIdx keeps
            // the previous block's ] so the next search starts after it. All of them reset to 0
            // for each line.
            int delimIdx = 0;          // position of the block's second comma
            int nextDelimIdx = 0;      // position of the block's third comma
            int btdelimIdx = 0;        // position of the block's first comma
            int firstBracketIdx = 0;   // position of the block's closing ]
            String currentBaseText = "";     // accumulates the first field
            String currentReading = "";      // accumulates the second field
            String currentExtra = "";        // accumulates the third field
            String lineWithoutMarkup = "";   // line text stripped of block markup
            
            // Scan character by character
            for (int charIdx = 0; charIdx < lineLen; charIdx++) {
                char ch = lines[lineIdx].charAt(charIdx);
                
                // Detect start of a block
                if (ch == '[') {
                    this.inBrackets = true;
                    String dummyBase = "";      // first fields of the earlier blocks
                    String dummyReading = "";   // third fields of the earlier blocks
                    
                    // Offsets are positions in the stripped line, where the block's second field
                    // begins. Before the first block nothing has been removed, so the raw position
                    // is used.
                    if (this.charOffsets[lineIdx].length == 0) {
                        // First block: its offset is its position in the line
                        this.charOffsets[lineIdx] = Utils.insertInt(this.charOffsets[lineIdx], this.charOffsets[lineIdx].length, charIdx);
                    } else {
                        // Later blocks: collect the removed fields of the earlier blocks
                        for (int k = 0; k < this.readingTexts[lineIdx].length; k++) {
                            dummyBase = dummyBase + this.readingTexts[lineIdx][k];
                            dummyReading = dummyReading + this.readingExtras[lineIdx][k];
                        }
                        // Each earlier block also removed six markup characters
                        int adjustedOffset = this.charOffsets[lineIdx].length * 6
                                + dummyBase.length() + dummyReading.length();
                        this.charOffsets[lineIdx] = Utils.insertInt(
                                this.charOffsets[lineIdx],
                                this.charOffsets[lineIdx].length,
                                charIdx - adjustedOffset);
                    }
                    
                } else if (this.inBrackets) {
                    // Inside a block
                    if (!this.inReading) {
                        // Wait for the letter that opens the block
                        if (ch >= 'a' && ch <= 'z') {
                            this.inReading = true;
                            this.baseTexts[lineIdx] = Utils.insertString(
                                    this.baseTexts[lineIdx],
                                    this.baseTexts[lineIdx].length,
                                    "" + ch);
                            
                            int blockStart, pos;
                            // Find the three commas and end bracket
                            blockStart = lines[lineIdx].indexOf('[');
                            // firstBracketIdx is 0 only before the line's first block, so that
                            // search starts at the line's first [. Later blocks search from the
                            // previous ].
                            if (firstBracketIdx == 0) {
                                btdelimIdx = lines[lineIdx].indexOf(',', blockStart);
                            } else {
                                blockStart = lines[lineIdx].indexOf('[', firstBracketIdx);
                                btdelimIdx = lines[lineIdx].indexOf(',', blockStart);
                            }
                            delimIdx = lines[lineIdx].indexOf(',', btdelimIdx + 1);
                            nextDelimIdx = lines[lineIdx].indexOf(',', delimIdx + 1);
                            pos = lines[lineIdx].indexOf(']', nextDelimIdx + 1);
                            firstBracketIdx = pos;
                        }
                    } else {
                        // Select the field that starts right after each comma
                        if (charIdx == (btdelimIdx + 1)) {
                            this.parseState = 1;        // after the first comma
                        } else if (charIdx == (delimIdx + 1)) {
                            this.parseState = 2;        // after the second comma
                        } else if (charIdx == (nextDelimIdx + 1)) {
                            this.parseState = 3;        // after the third comma
                        }
                        
                        // Collect the current field up to its closing delimiter
                        switch (this.parseState) {
                            case 1:
                                // First field - collect before the second comma
                                if (delimIdx > charIdx) {
                                    currentBaseText = currentBaseText + ch;
                                }
                                break;
                            case 2:
                                // Second field - collect before the third comma; it also stays in the line text
                                if (nextDelimIdx > charIdx) {
                                    currentReading = currentReading + ch;
                                    // Keeping the second field in the stripped line is what makes
                                    // the offsets above point at it.
                                    lineWithoutMarkup = lineWithoutMarkup + ch;
                                }
                                break;
                            case 3:
                                // Third field - collect before the closing bracket
                                if (firstBracketIdx > charIdx) {
                                    currentExtra = currentExtra + ch;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Detect end of the block
                    if (ch == ']') {
                        // Store the collected fields
                        this.parseState = 0;
                        // These arrays grow by one per closed block, so their length counts
                        // finished blocks. charOffsets grows when a block opens.
                        this.readingTexts[lineIdx] = Utils.insertString(this.readingTexts[lineIdx], this.readingTexts[lineIdx].length, currentBaseText);
                        this.readingEnds[lineIdx] = Utils.insertString(this.readingEnds[lineIdx], this.readingEnds[lineIdx].length, currentReading);
                        this.readingExtras[lineIdx] = Utils.insertString(this.readingExtras[lineIdx], this.readingExtras[lineIdx].length, currentExtra);
                            
                        // Clear for next block
                        this.inReading = false;
                        this.inBrackets = false;
                        currentBaseText = "";
                        currentReading = "";
                        currentExtra = "";
                        this.annotationCount = (byte)(this.annotationCount + 1);
                    }
                } else {
                    // Outside any block: plain text character
                    lineWithoutMarkup = lineWithoutMarkup + ch;
                }
            }
            
            // Store the stripped plain text for this line
            this.lineTexts = Utils.insertString(this.lineTexts, this.lineTexts.length, lineWithoutMarkup);
            
            // Word-wrap this line and add to segments
            String[] wrappedSegments = Utils.wrapText(lineWithoutMarkup, maxLineChars, LINE_BREAK);
            this.segments = Utils.insertStringRow(this.segments, this.segments.length, wrappedSegments);
        }

        // Build concatenated plain text of all lines
        for (int i = 0; i < this.lineTexts.length; i++) {
            this.plainText = this.plainText + this.lineTexts[i];
        }

        // Count total segments across all lines
        for (int lineIter = 0; lineIter < this.segments.length; lineIter++) {
            for (int segIter = 0; segIter < this.segments[lineIter].length; segIter++) {
                this.segmentCount++;
            }
        }

        // Build flattened arrays: combine all blocks across all lines
        // into flat arrays indexed by global character position
        int flatIdx = 0;    // global char position accumulator
        try {
            for (int lineIter = 0; lineIter < this.charOffsets.length; lineIter++) {
                // Bounded by both lengths, so a block that was opened but never closed (it has an
                // offset but no fields) is left out.
                for (int offIter = 0; offIter < this.charOffsets[lineIter].length && offIter < this.readingEnds[lineIter].length; offIter++) {
                    // flatBaseTexts gets the second fields
                    this.flatBaseTexts = Utils.insertString(this.flatBaseTexts, this.flatBaseTexts.length, this.readingEnds[lineIter][offIter]);
                    // flatReadings gets the first fields
                    this.flatReadings = Utils.insertString(this.flatReadings, this.flatReadings.length, this.readingTexts[lineIter][offIter]);
                    // position = global line start + local offset
                    this.flatPositions = Utils.insertInt(this.flatPositions, this.flatPositions.length, flatIdx + this.charOffsets[lineIter][offIter]);
                    // third fields
                    this.flatExtras = Utils.insertString(this.flatExtras, this.flatExtras.length, this.readingExtras[lineIter][offIter]);
                    // letter that opened the block
                    this.flatSegmentBases = Utils.insertString(this.flatSegmentBases, this.flatSegmentBases.length, this.baseTexts[lineIter][offIter]);
                }
                // Advance global position by this line's stripped length
                flatIdx += this.lineTexts[lineIter].length();
            }
        } catch (Exception e) {
            // An exception leaves the flat arrays holding only the blocks added before it. The
            // constructor still completes.
            e.printStackTrace();
        }
    }

    // Per-line wrapped segments after stripping markup
    private String[][] segments;
    // Total segment count across all lines
    public int segmentCount;
    // Stripped text per line (no block markup)
    public String[] lineTexts;
    // Letter that opens each block
    public String[][] baseTexts;
    // Field after the first comma of each block
    public String[][] readingTexts;
    // Field after the second comma of each block
    public String[][] readingEnds;
    // Field after the third comma of each block
    public String[][] readingExtras;
    // Character offset positions per block
    public int[][] charOffsets;
    // Full concatenated plain text (all lines joined)
    public String plainText;
    // Total block count
    public byte annotationCount;

    // ---- Parse state ----
    private boolean inBrackets = false;     // inside a [ block
    private boolean inReading = false;      // opening letter of the block seen
    private byte parseState = 0;            // 0=none, 1=first field, 2=second field, 3=third field

    // ---- Flattened arrays (all lines merged, global char positions) ----
    public int[] flatPositions;           // global char positions of the blocks
    public String[] flatBaseTexts;        // second field of each block
    public String[] flatReadings;         // first field of each block
    private String[] flatSegmentBases;    // opening letter of each block
    public String[] flatExtras;           // third field of each block
}
