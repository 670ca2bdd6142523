package com.lanvavo.ui.help.base;

import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.github.segmentio.models.EventProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Asks whether the solution the user tried helped. The answer sets the owner's solved flag;
 * the tried solution, and then the answer, are tracked.
 */
public class FeedbackPanel extends Composite implements Listener {

    private final BackendClient backend;
    private final HelpPanelBase owner;
    private EventProperties solution;

    public FeedbackPanel(HelpPanelBase owner, Composite parent, BackendClient backend) {
        super(parent, SWT.NONE);
        this.owner = owner;
        this.backend = backend;
        setLayout(new GridLayout(3, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new ColoredLabel(this, SWT.NONE).setText("Did this help?");
        addAnswer("Yes", new YesAnswerListener(owner));
        addAnswer("No", new NoAnswerListener(owner));
    }

    private void addAnswer(String text, MouseListener flagListener) {
        ColoredLabel answer = new ColoredLabel(this, SWT.NONE);
        answer.setText(text);
        answer.addMouseListener(flagListener);
        answer.addMouseListener(new HelpIconListener(owner, answer));
        answer.addListener(SWT.MouseUp, this);
    }

    /**
     * Remembers and tracks the solution the user just tried.
     */
    public void recordSolution(EventProperties properties) {
        solution = properties;
        backend.trackEvent("Tried help solution", properties);
    }

    /**
     * Tracks the answer to "Did this help?", if a solution was tried.
     */
    @Override
    public void handleEvent(Event event) {
        if (solution != null) {
            backend.trackEvent("Help solution feedback", solution.put("Helped", owner.solved));
        }
    }
}
