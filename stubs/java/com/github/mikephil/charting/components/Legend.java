// Stand-in for MPAndroidChart 3.0.x's Legend, written from the app's calls (setEnabled only; none is drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
