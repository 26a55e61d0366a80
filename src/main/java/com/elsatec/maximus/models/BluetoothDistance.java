/*
 * Supplies two fixed tables of eleven negative integers, indexed 0 to 10. getMaxRanges falls by 5
 * per index, from -40 to -90, so index 3 gives -40 - 15 = -55. getMinRanges starts at -33, then
 * -35, then falls by 4 per index until it reaches -67, which indices 9 and 10 both hold.
 */
package com.elsatec.maximus.models;

public class BluetoothDistance {

    /**
     * getMaxRanges fills and returns this array; getMinRanges fills a new one of its own, so a
     * result kept from one getter stays as it is when the other runs.
     */
    int[] ranges = new int[11];

    public int[] getMaxRanges(){

        // Each call rewrites all eleven entries, so any change a caller made to the returned array
        // is undone, and every holder of that array sees the reset.
        for (int i = 0; i < 11; i++){
            switch(i){
                case 0: {
                    ranges[i] = -40;
                    break;
                }
                case 1: {
                    ranges[i] = -45;
                    break;
                }
                case 2: {
                    ranges[i] = -50;
                    break;
                }
                case 3: {
                    ranges[i] = -55;
                    break;
                }
                case 4: {
                    ranges[i] = -60;
                    break;
                }
                case 5: {
                    ranges[i] = -65;
                    break;
                }
                case 6: {
                    ranges[i] = -70;
                    break;
                }
                case 7: {
                    ranges[i] = -75;
                    break;
                }
                case 8: {
                    ranges[i] = -80;
                    break;
                }
                case 9: {
                    ranges[i] = -85;
                    break;
                }
                case 10: {
                    ranges[i] = -90;
                    break;
                }

            }
        }
        // Returns the field itself, so every caller receives the same array object.
        return ranges;
    }

    public int[] getMinRanges(){
        // This local array shadows the field, so this method never touches the array that
        // getMaxRanges returns.
        int[] ranges = new int[11];

        for (int i = 0; i < 11; i++){
            switch(i){
                case 0: {
                    ranges[i] = -33;
                    break;
                }
                case 1: {
                    ranges[i] = -35;
                    break;
                }
                case 2: {
                    ranges[i] = -39;
                    break;
                }
                case 3: {
                    // From index 1 onward the value is -35 - 4*(i-1), so index 3 gives -35 - 8 =
                    // -43 and index 9 gives -35 - 32 = -67.
                    ranges[i] = -43;
                    break;
                }
                case 4: {
                    ranges[i] = -47;
                    break;
                }
                case 5: {
                    ranges[i] = -51;
                    break;
                }
                case 6: {
                    ranges[i] = -55;
                    break;
                }
                case 7: {
                    ranges[i] = -59;
                    break;
                }
                case 8: {
                    ranges[i] = -63;
                    break;
                }
                case 9: {
                    ranges[i] = -67;
                    break;
                }
                case 10: {
                    // Index 10 repeats -67 instead of continuing the step of 4.
                    ranges[i] = -67;
                    break;
                }

            }
        }
        return ranges;
    }


}
