// Stand-in for org.vaadin.teemu.wizards.Wizard (Wizards add-on for Vaadin 7, not served by Maven
// Central), built on plain Vaadin 7 components: a list of steps shown one at a time, with a header
// naming the steps (the current one in bold) and back, next, finish and cancel buttons. Next
// leaves a step only when its onAdvance() agrees, Back only when its onBack() agrees; what Finish
// and Cancel do is set by the caller's click listeners.
package org.vaadin.teemu.wizards;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class Wizard extends CustomComponent {

    private static final long serialVersionUID = 1L;

    private final List<WizardStep> steps = new ArrayList<WizardStep>();
    private WizardStep currentStep;

    private final HorizontalLayout header = new HorizontalLayout();
    private final Panel contentPanel = new Panel();
    private final Button backButton = new Button("Wstecz");
    private final Button nextButton = new Button("Dalej");
    private final Button finishButton = new Button("Zakończ");
    private final Button cancelButton = new Button("Anuluj");

    public Wizard() {
        header.setSpacing(true);
        contentPanel.setSizeFull();

        backButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                back();
            }
        });
        nextButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                next();
            }
        });

        HorizontalLayout footer = new HorizontalLayout(backButton, nextButton, finishButton, cancelButton);
        footer.setSpacing(true);

        VerticalLayout root = new VerticalLayout(header, contentPanel, footer);
        root.setSizeFull();
        root.setMargin(true);
        root.setSpacing(true);
        root.setExpandRatio(contentPanel, 1.0f);
        root.setComponentAlignment(footer, Alignment.BOTTOM_RIGHT);
        setCompositionRoot(root);
        setSizeFull();
        updateButtons();
    }

    /** Adds a step at the end; the first step added is shown at once. */
    public void addStep(WizardStep step) {
        steps.add(step);
        if (currentStep == null) {
            activateStep(step);
        } else {
            updateHeader();
            updateButtons();
        }
    }

    public WizardStep getCurrentStep() {
        return currentStep;
    }

    public boolean isFirstStep(WizardStep step) {
        return !steps.isEmpty() && steps.get(0) == step;
    }

    public boolean isLastStep(WizardStep step) {
        return !steps.isEmpty() && steps.get(steps.size() - 1) == step;
    }

    /** Shows the given step. */
    protected void activateStep(WizardStep step) {
        currentStep = step;
        Component content = step.getContent();
        contentPanel.setContent(content);
        updateHeader();
        updateButtons();
    }

    /** Goes to the next step when the current one agrees. */
    public void next() {
        if (currentStep == null || isLastStep(currentStep) || !currentStep.onAdvance()) {
            return;
        }
        activateStep(steps.get(steps.indexOf(currentStep) + 1));
    }

    /** Goes to the previous step when the current one agrees. */
    public void back() {
        if (currentStep == null || isFirstStep(currentStep) || !currentStep.onBack()) {
            return;
        }
        activateStep(steps.get(steps.indexOf(currentStep) - 1));
    }

    private void updateHeader() {
        header.removeAllComponents();
        for (int i = 0; i < steps.size(); i++) {
            WizardStep step = steps.get(i);
            String caption = (i + 1) + ". " + escape(step.getCaption());
            header.addComponent(new Label(step == currentStep ? "<b>" + caption + "</b>" : caption, ContentMode.HTML));
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void updateButtons() {
        boolean last = currentStep == null || isLastStep(currentStep);
        backButton.setEnabled(currentStep != null && !isFirstStep(currentStep));
        nextButton.setEnabled(!last);
        finishButton.setEnabled(last);
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getFinishButton() {
        return finishButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
