/*
 * Pairs int arrays of attribute ids with int constants that each give a position inside one array,
 * so a caller reads one attribute as array[constant]. Each index constant belongs to the array its
 * name starts with, and its value equals the number that ends its name. The same id can sit at
 * different positions in different arrays, so an index constant used on another array reads a
 * different entry or runs past the end. Where a name carries a count, the array has exactly that
 * many ids, and every index constant here is below its array's length. Within each array the ids
 * run in ascending order, so inserting an id shifts every later position, and each constant past
 * that point has to change with it.
 */
package app.resources;

/**
 * Styleable attribute arrays and the positions of single attributes within them.
 */
public final class StyleableIds {
    /**
     * Eight ids read through themeAttributesIndex0 to themeAttributesIndex7. For example,
     * themeAttributes[themeAttributesIndex4] yields 2130968944, and that id also sits at position
     * 9 of twentyOneAttributes, position 4 of seventeenAttributesB and position 6 of
     * eightAttributes, each with its own constant.
     */
    public static final int[] themeAttributes = {
            16842964, 16843919, 16844096, 2130968944, 2130968965, 2130969260, 2130969261, 2130969676
    };

    /**
     * From here on, index constants are interleaved with arrays in no grouped order, so match each
     * constant to its array by name prefix, never by where it sits in the file. This one selects
     * 2130968672 from thirteenAttributes.
     */
    public static final int thirteenAttributesIndex5 = 5;

    public static final int sevenAttributesBIndex2 = 2;

    public static final int tenAttributesBIndex7 = 7;

    public static final int twentySixAttributesIndex3 = 3;

    /**
     * Selects 2130968693 from sixtyThreeAttributes, the sixth id of its second source row
     * (positions 7 to 13).
     */
    public static final int sixtyThreeAttributesIndex12 = 12;

    public static final int threeAttributesFIndex2 = 2;

    public static final int thirteenAttributesIndex6 = 6;

    public static final int sevenAttributesBIndex3 = 3;

    /**
     * The only valid position in the one-element oneAttribute array; reading that array at any
     * other position throws ArrayIndexOutOfBoundsException.
     */
    public static final int oneAttributeIndex0 = 0;

    public static final int tenAttributesBIndex8 = 8;

    public static final int twentySixAttributesIndex4 = 4;

    public static final int sixtyThreeAttributesIndex13 = 13;

    public static final int thirteenAttributesIndex7 = 7;

    public static final int sevenAttributesBIndex4 = 4;

    public static final int tenAttributesBIndex9 = 9;

    public static final int twentySixAttributesIndex5 = 5;

    public static final int sixtyThreeAttributesIndex14 = 14;

    public static final int thirteenAttributesIndex8 = 8;

    public static final int sevenAttributesBIndex5 = 5;

    /**
     * Reads 2130969164 from twoAttributesD; its partner twoAttributesDIndex1 reads 2130969264.
     */
    public static final int twoAttributesDIndex0 = 0;

    public static final int twentySixAttributesIndex6 = 6;

    public static final int sixtyThreeAttributesIndex15 = 15;

    public static final int thirteenAttributesIndex9 = 9;

    public static final int sevenAttributesBIndex6 = 6;

    public static final int twoAttributesDIndex1 = 1;

    /**
     * twoAttributesE and twoAttributesF hold the same two ids in the same order, so their index
     * constants have equal values and read identical ids, although the two arrays are separate
     * objects.
     */
    public static final int twoAttributesEIndex0 = 0;

    public static final int twentySixAttributesIndex7 = 7;

    public static final int sixtyThreeAttributesIndex16 = 16;

    public static final int thirteenAttributesIndex10 = 10;

    public static final int twoAttributesEIndex1 = 1;

    public static final int twentySixAttributesIndex8 = 8;

    public static final int sixtyThreeAttributesIndex17 = 17;

    public static final int thirteenAttributesIndex11 = 11;

    /**
     * Reads 2130968774 from twoAttributesA; twoAttributesAIndex1 reads 2130968777.
     */
    public static final int twoAttributesAIndex0 = 0;

    public static final int threeAttributesBIndex0 = 0;

    public static final int twentySixAttributesIndex9 = 9;

    public static final int sixtyThreeAttributesIndex18 = 18;

    public static final int twoAttributesAIndex1 = 1;

    public static final int threeAttributesBIndex1 = 1;

    public static final int twoAttributesFIndex0 = 0;

    public static final int twentySixAttributesIndex10 = 10;

    public static final int sixtyThreeAttributesIndex19 = 19;

    /**
     * Reads 16842804 from fortyTwoAttributes, the same id that opens threeAttributesE and
     * threeAttributesF at their position 0.
     */
    public static final int fortyTwoAttributesIndex0 = 0;

    public static final int threeAttributesBIndex2 = 2;

    public static final int twoAttributesFIndex1 = 1;

    public static final int twentySixAttributesIndex11 = 11;

    public static final int sixtyThreeAttributesIndex20 = 20;

    /**
     * Two consecutive ids, read through pairAttributesIndex0 and pairAttributesIndex1.
     */
    public static final int[] pairAttributes = {
            2130969253,
            2130969254
    };

    /**
     * Read through sevenAttributesIndex0 to sevenAttributesIndex6. sevenAttributesB has the same
     * length but different ids, so its constants, though equal in value, are not a substitute for
     * these.
     */
    public static final int[] sevenAttributes = {
            2130968647,
            2130968657,
            2130968659,
            2130969112,
            2130969413,
            2130969450,
            2130969833
    };

    /**
     * Positions 11 and 12 hold 2130969618 and 2130969621. The same pair forms twoAttributesG and
     * also appears at positions 37 and 38 of fortyTwoAttributes, 53 and 54 of
     * sixtyThreeAttributes, 13 and 14 of seventeenAttributesB, and 17 and 18 of
     * twentyOneAttributes.
     */
    public static final int[] thirteenAttributes = {
            16843840, 2130968655, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673,
            2130968675, 2130968676, 2130968677, 2130969033, 2130969618, 2130969621
    };

    public static final int fortyTwoAttributesIndex1 = 1;

    public static final int threeAttributesAIndex0 = 0;

    public static final int twentySixAttributesIndex12 = 12;

    public static final int sixtyThreeAttributesIndex21 = 21;

    /**
     * Laid out as six rows of seven ids, so position p is found in row p / 7, column p % 7,
     * counting from zero. For example, fortyTwoAttributesIndex37 gives row 5, column 2, which is
     * the id 2130969618.
     */
    public static final int[] fortyTwoAttributes = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968743, 2130968744, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752,
            2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760,
            2130968765, 2130968766, 2130968767, 2130968769, 2130968778, 2130968779, 2130968780,
            2130968781, 2130968782, 2130968783, 2130968784, 2130968955, 2130969099, 2130969115,
            2130969119, 2130969581, 2130969618, 2130969621, 2130969630, 2130969752, 2130969756
    };

    public static final int fortyTwoAttributesIndex2 = 2;

    public static final int threeAttributesAIndex1 = 1;

    public static final int oneAttributeBIndex0 = 0;

    public static final int twoAttributesGIndex0 = 0;

    public static final int twentySixAttributesIndex13 = 13;

    public static final int sixtyThreeAttributesIndex22 = 22;

    /**
     * Position 0 is 2130968742. Positions 4 and 6 hold 2130969616 and 2130969648, which are also
     * positions 1 and 2 of threeAttributesC.
     */
    public static final int[] sevenAttributesB = {
            2130968742, 2130968761, 2130968762, 2130968763, 2130969616, 2130969647, 2130969648
    };

    public static final int fortyTwoAttributesIndex3 = 3;

    public static final int threeAttributesAIndex2 = 2;

    public static final int twoAttributesGIndex1 = 1;

    public static final int twentySixAttributesIndex14 = 14;

    public static final int sixtyThreeAttributesIndex23 = 23;

    /**
     * Two ids, 2130968774 and 2130968777, read through twoAttributesAIndex0 and
     * twoAttributesAIndex1.
     */
    public static final int[] twoAttributesA = {
            2130968774, 2130968777
    };

    public static final int fortyTwoAttributesIndex4 = 4;

    public static final int twentyOneAttributesIndex0 = 0;

    public static final int twentySixAttributesIndex15 = 15;

    public static final int sixtyThreeAttributesIndex24 = 24;

    /**
     * Its middle id, 2130969405, is the only entry of oneAttributeD, so threeAttributesAIndex1 and
     * oneAttributeDIndex0 reach the same id from different arrays.
     */
    public static final int[] threeAttributesA = {
            2130968775, 2130969405, 2130969617
    };

    public static final int fortyTwoAttributesIndex5 = 5;

    public static final int seventeenAttributesIndex0 = 0;

    public static final int twentyOneAttributesIndex1 = 1;

    public static final int threeAttributesDIndex0 = 0;

    public static final int twentySixAttributesIndex16 = 16;

    public static final int sixtyThreeAttributesIndex25 = 25;

    /**
     * Seventeen ids in rows of seven, seven and three. For example, seventeenAttributesIndex16
     * reads the last id, 2130969795.
     */
    public static final int[] seventeenAttributes = {
            2130968790, 2130968791, 2130968853, 2130968967, 2130968968, 2130968969, 2130968970,
            2130968971, 2130968972, 2130968973, 2130969417, 2130969594, 2130969596, 2130969677,
            2130969784, 2130969785, 2130969795
    };

    public static final int fortyTwoAttributesIndex6 = 6;

    public static final int seventeenAttributesIndex1 = 1;

    public static final int twentyOneAttributesIndex2 = 2;

    public static final int threeAttributesDIndex1 = 1;

    public static final int twentySixAttributesIndex17 = 17;

    public static final int sixtyThreeAttributesIndex26 = 26;

    /**
     * Read through twoAttributesBIndex0 (2130969189) and twoAttributesBIndex1 (2130969190).
     */
    public static final int[] twoAttributesB = {
            2130969189, 2130969190
    };

    public static final int fortyTwoAttributesIndex7 = 7;

    public static final int seventeenAttributesIndex2 = 2;

    public static final int twentyOneAttributesIndex3 = 3;

    public static final int threeAttributesDIndex2 = 2;

    public static final int twentySixAttributesIndex18 = 18;

    public static final int sixtyThreeAttributesIndex27 = 27;

    /**
     * Its first id, 2130968667, is also the only id of oneAttribute. Because it is at position 0
     * in both arrays, twoAttributesCIndex0 and oneAttributeIndex0 read the same value, each from
     * its own array.
     */
    public static final int[] twoAttributesC = {
            2130968667, 2130968668
    };

    public static final int fortyTwoAttributesIndex8 = 8;

    public static final int seventeenAttributesIndex3 = 3;

    public static final int twentyOneAttributesIndex4 = 4;

    public static final int twentySixAttributesIndex19 = 19;

    public static final int sixtyThreeAttributesIndex28 = 28;

    /**
     * Positions 1 and 2 hold 2130968655 and 2130968656. The same ids sit at positions 6 and 7 of
     * twentyOneAttributes and 4 and 5 of eightAttributes, and 2130968655 alone sits at position 1
     * of thirteenAttributes, so each array needs its own constants to reach them.
     */
    public static final int[] seventeenAttributesB = {
            16842766, 2130968655, 2130968656, 2130968678, 2130968944, 2130968955, 2130968982,
            2130968983, 2130969099, 2130969113, 2130969415, 2130969555, 2130969581, 2130969618,
            2130969621, 2130969630, 2130969825
    };

    public static final int fortyTwoAttributesIndex9 = 9;

    public static final int seventeenAttributesIndex4 = 4;

    public static final int twentyOneAttributesIndex5 = 5;

    public static final int threeAttributesEIndex0 = 0;

    public static final int twentySixAttributesIndex20 = 20;

    public static final int sixtyThreeAttributesIndex29 = 29;

    public static final int[] oneAttribute = {
            2130968667
    };

    public static final int fortyTwoAttributesIndex10 = 10;

    public static final int seventeenAttributesIndex5 = 5;

    public static final int twentyOneAttributesIndex6 = 6;

    public static final int threeAttributesEIndex1 = 1;

    public static final int twentySixAttributesIndex21 = 21;

    public static final int sixtyThreeAttributesIndex30 = 30;

    /**
     * Read through twoAttributesDIndex0 and twoAttributesDIndex1.
     */
    public static final int[] twoAttributesD = {
            2130969164, 2130969264
    };

    public static final int fortyTwoAttributesIndex11 = 11;

    public static final int seventeenAttributesIndex6 = 6;

    public static final int twentyOneAttributesIndex7 = 7;

    public static final int threeAttributesEIndex2 = 2;

    public static final int twentySixAttributesIndex22 = 22;

    public static final int sixtyThreeAttributesIndex31 = 31;

    /**
     * Three ids, 16843017, 16843264 and 2130969030, read through threeAttributesBIndex0 to
     * threeAttributesBIndex2.
     */
    public static final int[] threeAttributesB = {
            16843017, 16843264, 2130969030
    };

    public static final int fortyTwoAttributesIndex12 = 12;

    public static final int seventeenAttributesIndex7 = 7;

    public static final int twentyOneAttributesIndex8 = 8;

    public static final int twentySixAttributesIndex23 = 23;

    public static final int sixtyThreeAttributesIndex32 = 32;

    /**
     * Single id 16843296, read through oneAttributeBIndex0.
     */
    public static final int[] oneAttributeB = {
            16843296
    };

    public static final int fortyTwoAttributesIndex13 = 13;

    public static final int seventeenAttributesIndex8 = 8;

    public static final int twentyOneAttributesIndex9 = 9;

    public static final int oneAttributeCIndex0 = 0;

    public static final int twentySixAttributesIndex24 = 24;

    public static final int sixtyThreeAttributesIndex33 = 33;

    /**
     * Laid out as rows of eight, eight and five ids. Positions 1 to 4 hold 16843191 through
     * 16843194, and those same ids open tenAttributesB at positions 0 to 3, so
     * twentyOneAttributesIndex1 and tenAttributesBIndex0 refer to the same id.
     */
    public static final int[] twentyOneAttributes = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656,
            2130968863, 2130968944, 2130969114, 2130969116, 2130969117, 2130969118, 2130969120,
            2130969121, 2130969581, 2130969618, 2130969621, 2130969678, 2130969679
    };

    public static final int fortyTwoAttributesIndex14 = 14;

    public static final int seventeenAttributesIndex9 = 9;

    public static final int twentyOneAttributesIndex10 = 10;

    public static final int twentySixAttributesIndex25 = 25;

    public static final int sixtyThreeAttributesIndex34 = 34;

    /**
     * Read through threeAttributesCIndex0 to threeAttributesCIndex2. Position 0 is 2130968741, and
     * positions 1 and 2 repeat ids from sevenAttributesB.
     */
    public static final int[] threeAttributesC = {
            2130968741, 2130969616, 2130969648
    };

    public static final int fortyTwoAttributesIndex15 = 15;

    public static final int seventeenAttributesIndex10 = 10;

    public static final int twentyOneAttributesIndex11 = 11;

    public static final int oneAttributeDIndex0 = 0;

    public static final int sixtyThreeAttributesIndex35 = 35;

    /**
     * For example, tenAttributesIndex6 reads 2130969561, and tenAttributesIndex9 reads the last
     * id, 2130969855.
     */
    public static final int[] tenAttributes = {
            16843277, 2130968888, 2130968889, 2130968890, 2130968891, 2130969449, 2130969561,
            2130969853, 2130969854, 2130969855
    };

    public static final int fortyTwoAttributesIndex16 = 16;

    public static final int seventeenAttributesIndex11 = 11;

    public static final int twentyOneAttributesIndex12 = 12;

    public static final int sixteenAttributesIndex0 = 0;

    public static final int sixtyThreeAttributesIndex36 = 36;

    /**
     * Read through tenAttributesBIndex0 to tenAttributesBIndex9. Position 4 onward holds ids from
     * 2130969148 upward.
     */
    public static final int[] tenAttributesB = {
            16843191, 16843192, 16843193, 16843194, 2130969148, 2130969157, 2130969158,
            2130969165, 2130969166, 2130969170
    };

    public static final int fortyTwoAttributesIndex17 = 17;

    public static final int seventeenAttributesIndex12 = 12;

    public static final int twentyOneAttributesIndex13 = 13;

    public static final int oneAttributeEIndex0 = 0;

    public static final int sixteenAttributesIndex1 = 1;

    public static final int sixtyThreeAttributesIndex37 = 37;

    public static final int[] twoAttributesE = {
            2130968720, 2130969827
    };

    public static final int fortyTwoAttributesIndex18 = 18;

    public static final int seventeenAttributesIndex13 = 13;

    public static final int twentyOneAttributesIndex14 = 14;

    public static final int sixteenAttributesIndex2 = 2;

    public static final int sixtyThreeAttributesIndex38 = 38;

    /**
     * Same content as twoAttributesE. Its position 1 id, 2130969827, is also the only entry of
     * oneAttributeF.
     */
    public static final int[] twoAttributesF = {
            2130968720, 2130969827
    };

    public static final int themeAttributesIndex0 = 0;

    public static final int fortyTwoAttributesIndex19 = 19;

    public static final int seventeenAttributesIndex14 = 14;

    public static final int twentyOneAttributesIndex15 = 15;

    public static final int tenAttributesCIndex0 = 0;

    public static final int sixteenAttributesIndex3 = 3;

    public static final int sixtyThreeAttributesIndex39 = 39;

    /**
     * The trailing pair that several larger arrays also carry near their ends, read here at
     * positions 0 and 1.
     */
    public static final int[] twoAttributesG = {
            2130969618, 2130969621
    };

    public static final int themeAttributesIndex1 = 1;

    public static final int fortyTwoAttributesIndex20 = 20;

    public static final int seventeenAttributesIndex15 = 15;

    public static final int twentyOneAttributesIndex16 = 16;

    public static final int tenAttributesCIndex1 = 1;

    public static final int sixteenAttributesIndex4 = 4;

    public static final int sixtyThreeAttributesIndex40 = 40;

    /**
     * Differs from threeAttributesE only at position 0, which holds 16843958 against 16842804.
     * Positions 1 and 2 hold the same ids in both arrays.
     */
    public static final int[] threeAttributesD = {
            16843958, 16844159, 2130969263
    };

    public static final int themeAttributesIndex2 = 2;

    public static final int fortyTwoAttributesIndex21 = 21;

    public static final int seventeenAttributesIndex16 = 16;

    public static final int twentyOneAttributesIndex19 = 19;

    public static final int tenAttributesCIndex2 = 2;

    public static final int sixteenAttributesIndex5 = 5;

    public static final int sixtyThreeAttributesIndex41 = 41;

    public static final int[] threeAttributesE = {
            16842804, 16844159, 2130969263
    };

    public static final int themeAttributesIndex3 = 3;

    public static final int fortyTwoAttributesIndex22 = 22;

    public static final int twentyOneAttributesIndex20 = 20;

    public static final int tenAttributesCIndex3 = 3;

    public static final int sixteenAttributesIndex6 = 6;

    public static final int sixtyThreeAttributesIndex42 = 42;

    /**
     * Single id 2130969445, read through oneAttributeCIndex0.
     */
    public static final int[] oneAttributeC = {
            2130969445
    };

    public static final int themeAttributesIndex4 = 4;

    public static final int fortyTwoAttributesIndex23 = 23;

    public static final int twoAttributesBIndex0 = 0;

    public static final int tenAttributesCIndex4 = 4;

    public static final int sixteenAttributesIndex7 = 7;

    public static final int sixtyThreeAttributesIndex43 = 43;

    /**
     * Single id 2130969405, read through oneAttributeDIndex0.
     */
    public static final int[] oneAttributeD = {
            2130969405
    };

    public static final int themeAttributesIndex5 = 5;

    public static final int fortyTwoAttributesIndex24 = 24;

    public static final int twoAttributesBIndex1 = 1;

    public static final int threeAttributesCIndex0 = 0;

    public static final int tenAttributesCIndex5 = 5;

    public static final int sixteenAttributesIndex8 = 8;

    public static final int sixtyThreeAttributesIndex44 = 44;

    /**
     * Single id 2130968674, read through oneAttributeEIndex0.
     */
    public static final int[] oneAttributeE = {
            2130968674
    };

    public static final int themeAttributesIndex6 = 6;

    public static final int fortyTwoAttributesIndex25 = 25;

    public static final int threeAttributesCIndex1 = 1;

    public static final int tenAttributesCIndex6 = 6;

    public static final int sixteenAttributesIndex9 = 9;

    public static final int sixtyThreeAttributesIndex45 = 45;

    /**
     * Runs from 2130968858 to 2130968868 but leaves out 2130968863, so positions cannot be
     * computed as first id plus offset. For example, tenAttributesC[tenAttributesCIndex5] is
     * 2130968864, not 2130968858 + 5 = 2130968863.
     */
    public static final int[] tenAttributesC = {
            2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968864, 2130968865,
            2130968866, 2130968867, 2130968868
    };

    public static final int themeAttributesIndex7 = 7;

    public static final int fortyTwoAttributesIndex26 = 26;

    public static final int twoAttributesCIndex0 = 0;

    public static final int threeAttributesCIndex2 = 2;

    public static final int tenAttributesCIndex7 = 7;

    public static final int sixteenAttributesIndex10 = 10;

    public static final int sixtyThreeAttributesIndex46 = 46;

    /**
     * Position 0 is 16843039, which is position 4 of fortyTwoAttributes. Read through
     * eightAttributesIndex0 to eightAttributesIndex7.
     */
    public static final int[] eightAttributes = {
            16843039, 2130968610, 2130968627, 2130968652, 2130968655, 2130968656, 2130968944,
            2130969411
    };

    public static final int fortyTwoAttributesIndex27 = 27;

    public static final int twoAttributesCIndex1 = 1;

    public static final int tenAttributesCIndex8 = 8;

    public static final int sixteenAttributesIndex12 = 12;

    public static final int sixtyThreeAttributesIndex47 = 47;

    /**
     * Single id 2130969827, read through oneAttributeFIndex0.
     */
    public static final int[] oneAttributeF = {
            2130969827
    };

    public static final int pairAttributesIndex0 = 0;

    public static final int fortyTwoAttributesIndex28 = 28;

    public static final int tenAttributesIndex1 = 1;

    public static final int tenAttributesCIndex9 = 9;

    public static final int sixteenAttributesIndex14 = 14;

    public static final int sixtyThreeAttributesIndex48 = 48;

    /**
     * The ids rise by one except between positions 22 and 23. As a result,
     * twentySixAttributes[twentySixAttributesIndex23] is 2130969719, not 2130969695 + 23 =
     * 2130969718.
     */
    public static final int[] twentySixAttributes = {
            2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701,
            2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708,
            2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715,
            2130969716, 2130969717, 2130969719, 2130969720, 2130969721
    };

    public static final int pairAttributesIndex1 = 1;

    public static final int fortyTwoAttributesIndex29 = 29;

    public static final int seventeenAttributesBIndex0 = 0;

    public static final int tenAttributesIndex2 = 2;

    public static final int sixtyThreeAttributesIndex49 = 49;

    /**
     * Twelve smaller ids followed by four larger ones. For example, sixteenAttributesIndex14 reads
     * 2130969727, and sixteenAttributesIndex4 reads 16842906.
     */
    public static final int[] sixteenAttributes = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969019, 2130969028, 2130969727, 2130969755
    };

    public static final int fortyTwoAttributesIndex30 = 30;

    public static final int seventeenAttributesBIndex1 = 1;

    public static final int tenAttributesIndex3 = 3;

    public static final int eightAttributesIndex0 = 0;

    public static final int oneAttributeGIndex0 = 0;

    public static final int sixtyThreeAttributesIndex50 = 50;

    /**
     * Single id 2130969753, read through oneAttributeGIndex0.
     */
    public static final int[] oneAttributeG = {
            2130969753
    };

    public static final int sevenAttributesIndex0 = 0;

    public static final int fortyTwoAttributesIndex31 = 31;

    public static final int seventeenAttributesBIndex2 = 2;

    public static final int tenAttributesIndex4 = 4;

    public static final int eightAttributesIndex1 = 1;

    public static final int sixtyThreeAttributesIndex51 = 51;

    /**
     * Laid out as nine rows of seven ids, so position p is found in row p / 7, column p % 7.
     * Position 0, 16842766, also opens seventeenAttributesB, and position 1, 16842906, is position
     * 4 of sixteenAttributes. sixtyThreeAttributesIndex62 reads the last id, 2130969688.
     */
    public static final int[] sixtyThreeAttributes = {
            16842766, 16842906, 16843088, 2130968684, 2130968685, 2130968686, 2130968687,
            2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694,
            2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968956, 2130968957,
            2130968958, 2130968959, 2130968960, 2130968962, 2130968963, 2130968966, 2130969094,
            2130969095, 2130969096, 2130969097, 2130969105, 2130969106, 2130969107, 2130969108,
            2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969517, 2130969518,
            2130969519, 2130969551, 2130969552, 2130969553, 2130969618, 2130969621, 2130969664,
            2130969665, 2130969666, 2130969667, 2130969668, 2130969686, 2130969687, 2130969688
    };

    public static final int sevenAttributesIndex1 = 1;

    public static final int fortyTwoAttributesIndex32 = 32;

    public static final int seventeenAttributesBIndex3 = 3;

    public static final int tenAttributesIndex6 = 6;

    public static final int eightAttributesIndex2 = 2;

    public static final int sixtyThreeAttributesIndex0 = 0;

    public static final int sixtyThreeAttributesIndex52 = 52;

    /**
     * Read through threeAttributesFIndex0 to threeAttributesFIndex2. Position 0 is 16842804, which
     * also opens fortyTwoAttributes and threeAttributesE.
     */
    public static final int[] threeAttributesF = {
            16842804, 2130968953, 2130968954
    };

    public static final int sevenAttributesIndex2 = 2;

    public static final int fortyTwoAttributesIndex33 = 33;

    public static final int seventeenAttributesBIndex4 = 4;

    public static final int tenAttributesIndex7 = 7;

    public static final int eightAttributesIndex3 = 3;

    public static final int sixtyThreeAttributesIndex1 = 1;

    public static final int sixtyThreeAttributesIndex55 = 55;

    public static final int sevenAttributesIndex3 = 3;

    public static final int fortyTwoAttributesIndex34 = 34;

    public static final int seventeenAttributesBIndex5 = 5;

    public static final int tenAttributesIndex8 = 8;

    public static final int eightAttributesIndex4 = 4;

    public static final int sixtyThreeAttributesIndex2 = 2;

    public static final int sixtyThreeAttributesIndex56 = 56;

    public static final int sevenAttributesIndex4 = 4;

    public static final int fortyTwoAttributesIndex35 = 35;

    public static final int seventeenAttributesBIndex6 = 6;

    public static final int tenAttributesIndex9 = 9;

    public static final int eightAttributesIndex5 = 5;

    public static final int sixtyThreeAttributesIndex3 = 3;

    public static final int sixtyThreeAttributesIndex57 = 57;

    public static final int sevenAttributesIndex5 = 5;

    public static final int fortyTwoAttributesIndex36 = 36;

    public static final int seventeenAttributesBIndex7 = 7;

    public static final int eightAttributesIndex6 = 6;

    public static final int sixtyThreeAttributesIndex4 = 4;

    public static final int sixtyThreeAttributesIndex58 = 58;

    public static final int sevenAttributesIndex6 = 6;

    public static final int fortyTwoAttributesIndex37 = 37;

    public static final int seventeenAttributesBIndex8 = 8;

    /**
     * Reads 16843191 from tenAttributesB, the id found at position 1 of twentyOneAttributes.
     */
    public static final int tenAttributesBIndex0 = 0;

    public static final int eightAttributesIndex7 = 7;

    public static final int sixtyThreeAttributesIndex5 = 5;

    public static final int sixtyThreeAttributesIndex59 = 59;

    public static final int fortyTwoAttributesIndex39 = 39;

    public static final int seventeenAttributesBIndex9 = 9;

    public static final int tenAttributesBIndex1 = 1;

    public static final int sixtyThreeAttributesIndex6 = 6;

    public static final int sixtyThreeAttributesIndex60 = 60;

    /**
     * Reads 16843840, the only id in thirteenAttributes below 2130968655.
     */
    public static final int thirteenAttributesIndex0 = 0;

    public static final int fortyTwoAttributesIndex40 = 40;

    public static final int seventeenAttributesBIndex10 = 10;

    public static final int tenAttributesBIndex2 = 2;

    public static final int oneAttributeFIndex0 = 0;

    public static final int sixtyThreeAttributesIndex7 = 7;

    public static final int sixtyThreeAttributesIndex61 = 61;

    public static final int thirteenAttributesIndex1 = 1;

    public static final int fortyTwoAttributesIndex41 = 41;

    public static final int seventeenAttributesBIndex11 = 11;

    public static final int tenAttributesBIndex3 = 3;

    public static final int sixtyThreeAttributesIndex8 = 8;

    public static final int sixtyThreeAttributesIndex62 = 62;

    public static final int thirteenAttributesIndex2 = 2;

    public static final int seventeenAttributesBIndex12 = 12;

    public static final int tenAttributesBIndex4 = 4;

    /**
     * Reads 2130969695, the smallest id in twentySixAttributes.
     */
    public static final int twentySixAttributesIndex0 = 0;

    public static final int sixtyThreeAttributesIndex9 = 9;

    public static final int thirteenAttributesIndex3 = 3;

    public static final int sevenAttributesBIndex0 = 0;

    public static final int seventeenAttributesBIndex15 = 15;

    public static final int tenAttributesBIndex5 = 5;

    public static final int twentySixAttributesIndex1 = 1;

    public static final int sixtyThreeAttributesIndex10 = 10;

    /**
     * Reads 16842804 from threeAttributesF; the same index on threeAttributesD would read 16843958
     * instead.
     */
    public static final int threeAttributesFIndex0 = 0;

    public static final int thirteenAttributesIndex4 = 4;

    public static final int sevenAttributesBIndex1 = 1;

    public static final int seventeenAttributesBIndex16 = 16;

    public static final int tenAttributesBIndex6 = 6;

    public static final int twentySixAttributesIndex2 = 2;

    public static final int sixtyThreeAttributesIndex11 = 11;

    /**
     * Reads 2130968953 from threeAttributesF, whose last position, read through
     * threeAttributesFIndex2, holds 2130968954.
     */
    public static final int threeAttributesFIndex1 = 1;
}
