/*
 * Validates form input: CPF and CNPJ by their two check digits, phones by length and leading
 * digits, and e-mails with Android's address pattern. Documents and phones are reduced to digits
 * first, so a null document or phone throws there, while a null e-mail returns false.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.util.Patterns;

/**
 * Regras dos formulários. Os valores podem vir com máscara: só os dígitos contam.
 */
public class ValidationUtil {

    /**
     * Weights of the second check digit; the first check digit uses the same array from its second
     * element, which is what digito's inicioPesos selects.
     */
    private static final int[] PESOS_CPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /** CPF (11 dígitos) ou CNPJ (14 dígitos) com os dígitos verificadores corretos. */
    public static boolean isValidDocument(String documento) {
        String digitos = documento.replaceAll("\\D", "");
        if (digitos.length() == 11) {
            return verificar(digitos, PESOS_CPF);
        }
        if (digitos.length() == 14) {
            return verificar(digitos, PESOS_CNPJ);
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Telefone do Brasil com DDD: 10 dígitos (fixo, começa de 2 a 5) ou 11 (celular, começa com 9).
     */
    public static boolean isValidTelefone(String telefone) {
        String digitos = telefone.replaceAll("\\D", "");
        // These checks come first so charAt(2) below always exists: 10 or 11 digits, neither of
        // the first two zero.
        if (digitos.length() < 10 || digitos.length() > 11 || digitos.charAt(0) == '0' || digitos.charAt(1) == '0') {
            return false;
        }
        char primeiro = digitos.charAt(2);
        // Example: "11987654321" has 11 digits and third digit 9, valid; "1132345678" has 10
        // digits and third digit 3, valid; "1192345678" has 10 digits and third digit 9, invalid.
        return digitos.length() == 11 ? primeiro == '9' : primeiro >= '2' && primeiro <= '5';
    }

    /**
     * Os dois últimos dígitos são os verificadores (módulo 11) dos anteriores; os pesos do segundo
     * são os do array inteiro, os do primeiro os mesmos sem o primeiro peso. Todos os dígitos
     * iguais não vale.
     */
    private static boolean verificar(String digitos, int[] pesos) {
        // Repeated digits such as "00000000000" satisfy the check-digit arithmetic, so they are
        // rejected first.
        if (digitos.matches("(\\d)\\1*")) {
            return false;
        }
        int n = digitos.length();
        // For a CPF the first check covers 9 digits with weights 10 down to 2 and the second
        // covers 10 digits with weights 11 down to 2; a CNPJ uses 12 and 13 digits the same way.
        return digito(digitos.substring(0, n - 2), pesos, 1) == digitos.charAt(n - 2) - '0'
                && digito(digitos.substring(0, n - 1), pesos, 0) == digitos.charAt(n - 1) - '0';
    }

    private static int digito(String base, int[] pesos, int inicioPesos) {
        int soma = 0;
        for (int i = 0; i < base.length(); i++) {
            soma += (base.charAt(i) - '0') * pesos[inicioPesos + i];
        }
        int resto = soma % 11;
        // Remainders 0 and 1 give 0, others 11 minus the remainder: a sum of 100 leaves 1 and
        // gives 0, a sum of 105 leaves 6 and gives 5.
        return resto < 2 ? 0 : 11 - resto;
    }
}
