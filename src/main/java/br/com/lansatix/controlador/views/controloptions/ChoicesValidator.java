/*
 * Validates a list of option rows once, in the constructor; the result is read through isValid and
 * getErrorMessage. The per-item pass requires exactly one checked single-choice item in each
 * single-choice group, at least one checked item in each multiple-choice group, and at most one
 * checked tag per tag group, and it stops at the first failure. Then four named groups must each
 * have a checked item, and at least one tag must be checked. The && chain skips all later checks
 * once the result is false, so errorMessage holds the message of the first failure only.
 */
package br.com.lansatix.controlador.views.controloptions;

import java.util.List;

public class ChoicesValidator {

    private List<ItemOption> itens;
    /**
     * Stays empty while valid.
     */
    private String errorMessage = "";

    private boolean valid = true;

    public ChoicesValidator(List<ItemOption> itens) {
        this.itens = itens;

        // A group's check repeats for every item of that group and scans the whole list each time.
        for(ItemOption itemOption: itens) {
            if (itemOption.getType() == ItemOption.UNIQUE_TYPE)  {
                if (!validateRequiredUniqueChoice(itemOption)) {
                    valid = false;
                    break;
                }
            }

            else if (itemOption.getType() == ItemOption.MULTIPLE_TYPE) {
                if (!validateMultipleChoices(itemOption)) {
                    valid = false;
                    break;
                }
            }

            else if (itemOption.getType() == ItemOption.TAG_TYPE) {
                if (!validateUniqueChoice(itemOption)) {
                    valid = false;
                    break;
                }
            }

        }

        // Short-circuiting keeps an earlier failure's message from being overwritten.
        valid = valid && validIfAtLeastOneItemOfAGroupWasChecked(itens, ItemOption.GROUP_FORMAT, "Você deve escolher ao menos um 'Formato de Ingresso'.");
        valid = valid && validIfAtLeastOneItemOfAGroupWasChecked(itens, ItemOption.GROUP_SALE_TYPES, "Você deve escolher ao menos um 'Tipo de Venda'.");
        valid = valid && validIfAtLeastOneItemOfAGroupWasChecked(itens, ItemOption.GROUP_GENDERS, "Você deve escolher ao menos um 'Genero' para ser lida.");
        valid = valid && validIfAtLeastOneItemOfAGroupWasChecked(itens, ItemOption.GROUP_SECTIONS, "Você deve escolher uma 'Sessão' para ser lida.");
        valid = valid && validateifAtLeastOneTagWasChecked(itens);

    }



    public boolean isValid() {
        return valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Counts checked tag items in the item's group and stops at two. Zero is accepted here,
     * because the need for at least one tag is checked separately. For example, two checked tags
     * in one group give a count of 2, the message "<group> não pode conter mais de uma opção
     * selecionada.", and false.
     */
    private boolean validateUniqueChoice(ItemOption itemToValidate) {

        int totalOfItensChoosed = 0;

        for(ItemOption checkedItemOption: itens) {
            if (checkedItemOption.isChecked() &&
                    checkedItemOption.getGroup().equals(itemToValidate.getGroup()) &&
                    checkedItemOption.getType() == ItemOption.TAG_TYPE
                 )
                totalOfItensChoosed++;

            if (totalOfItensChoosed > 1)
                break;
        }

        if (totalOfItensChoosed > 1)
            errorMessage = groupName(itemToValidate.getGroup()) + " não pode conter mais de uma opção selecionada.";

        return totalOfItensChoosed == 1 || totalOfItensChoosed == 0;
    }

    /**
     * Requires exactly one checked item. Zero and more than one set different messages, and both
     * return false.
     */
    private boolean validateRequiredUniqueChoice(ItemOption itemToValidate) {

        int totalOfItensChoosed = 0;

        for(ItemOption checkedItemOption: itens) {
            if (checkedItemOption.isChecked() &&
                    checkedItemOption.getGroup().equals(itemToValidate.getGroup()) &&
                    checkedItemOption.getType() == ItemOption.UNIQUE_TYPE
                 )
                totalOfItensChoosed++;

            if (totalOfItensChoosed > 1)
                break;
        }

        if (totalOfItensChoosed > 1)
            errorMessage = groupName(itemToValidate.getGroup()) + " não pode conter mais de uma opção selecionada.";
        else if (totalOfItensChoosed == 0)
            errorMessage = groupName(itemToValidate.getGroup()) + " deve ter ao menos uma opção selecionada.";

        return totalOfItensChoosed == 1;
    }

    /**
     * True as soon as any checked item of the same type and group is found.
     */
    private boolean validateMultipleChoices(ItemOption itemToValidate) {
        boolean choosed = false;
        for(ItemOption item: itens) {
            if (item.getType() == itemToValidate.getType() && item.getGroup().equals(itemToValidate.getGroup())&& item.isChecked()) {
                choosed = true;
                break;
            }
        }
        if (!choosed)
            errorMessage = groupName(itemToValidate.getGroup()) + " deve ter ao menos uma opção selecionada.";

        return choosed;
    }

    /**
     * Returns the text of the first group or subgroup header for that group. Without a header it
     * returns "", and the message then starts with a space.
     */
    private String groupName(String group) {
        for(ItemOption item: itens) {
            if ( (item.getType() == ItemOption.GROUP_TYPE || item.getType() == ItemOption.SUB_GROUP_TYPE) && item.getGroup().equals(group)) {
                return item.getText();
            }
        }
        return "";
    }

    /**
     * Looks at tags in every group, not just one.
     */
    private boolean validateifAtLeastOneTagWasChecked(List<ItemOption> itens) {
        boolean checked = false;
        for (ItemOption item: itens){
            if (item.getType() == ItemOption.TAG_TYPE && item.isChecked()) {
                checked = true;
            }
        }
        if (!checked)
            errorMessage = "Você deve escolher ao menos uma TAG para ser lida.";

        return checked;
    }

    /**
     * Any checked item of the group counts, whatever its type. The parameter shadows the field,
     * hence this.errorMessage.
     */
    private boolean validIfAtLeastOneItemOfAGroupWasChecked(List<ItemOption> itens, String group, String errorMessage) {
        boolean checked = false;
        for (ItemOption item: itens) {
            if (item.isChecked()) {
                if (item.getGroup().equals(group))
                    checked = true;
            }
        }
        if (!checked)
            this.errorMessage = errorMessage;

        return checked;
    }
}
