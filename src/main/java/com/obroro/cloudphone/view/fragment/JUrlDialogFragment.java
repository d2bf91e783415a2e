package com.obroro.cloudphone.view.fragment;

/**
 * The same one-line dialog as JCodeDialogFragment, shown by the scanners for a typed URL.
 */
public class JUrlDialogFragment extends JCodeDialogFragment {

    public interface UrlDialogListener extends CodeDialogListener {
    }
}
