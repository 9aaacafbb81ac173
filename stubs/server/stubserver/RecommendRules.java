// Stand-in for the app's server (its checkup recommendation rules), not the real server.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rule table behind the recommended checkup groups. Answers are named "questionnaire:answer":
 * questionnaire 2 is the user's own illnesses (3 diabetes, 4 high blood pressure, 5 high
 * cholesterol, 6 heart disease, 7 kidney disease), questionnaire 3 the family's (3 diabetes,
 * 4 high blood pressure, 5 heart disease, 6 stroke, 7 kidney disease, 8 breast cancer, 9 colon
 * cancer, 10 liver cancer, 11 cervical cancer). A row applies when the gender fits (null: any),
 * the age is at least its minimum and, if it lists answers, one of them was given.
 */
final class RecommendRules {

    private static final Object[][] RULES = {
            // group id, name, gender, min age, answers, items
            {1, "General health check", null, 0, null,
                    new String[]{"Blood pressure", "Body mass index", "Complete blood count", "Urinalysis"}},
            {2, "Blood sugar", null, 35, null, new String[]{"Fasting blood sugar", "HbA1c"}},
            {2, "Blood sugar", null, 0, new String[]{"2:3", "3:3"}, new String[]{"Fasting blood sugar", "HbA1c"}},
            {3, "Blood fats", null, 35, null, new String[]{"Total cholesterol", "Triglyceride", "HDL", "LDL"}},
            {3, "Blood fats", null, 0, new String[]{"2:5", "2:6", "3:5"},
                    new String[]{"Total cholesterol", "Triglyceride", "HDL", "LDL"}},
            {4, "Kidney function", null, 60, null, new String[]{"Creatinine", "eGFR", "Uric acid"}},
            {4, "Kidney function", null, 0, new String[]{"2:3", "2:4", "2:7", "3:7"},
                    new String[]{"Creatinine", "eGFR", "Uric acid"}},
            {5, "Heart and blood vessels", null, 0, new String[]{"2:4", "2:6", "3:4", "3:5", "3:6"},
                    new String[]{"Electrocardiogram", "Chest X-ray"}},
            {6, "Breast cancer screening", "F", 40, null, new String[]{"Mammogram", "Breast ultrasound"}},
            {6, "Breast cancer screening", "F", 30, new String[]{"3:8"}, new String[]{"Mammogram", "Breast ultrasound"}},
            {7, "Cervical cancer screening", "F", 30, null, new String[]{"Pap smear"}},
            {7, "Cervical cancer screening", "F", 21, new String[]{"3:11"}, new String[]{"Pap smear"}},
            {8, "Colon cancer screening", null, 50, null, new String[]{"Fecal occult blood test", "Colonoscopy"}},
            {8, "Colon cancer screening", null, 40, new String[]{"3:9"}, new String[]{"Fecal occult blood test", "Colonoscopy"}},
            {9, "Liver cancer screening", null, 40, new String[]{"3:10"},
                    new String[]{"Liver function test", "Alpha-fetoprotein", "Liver ultrasound"}},
    };

    private RecommendRules() {
    }

    /**
     * @return the groups that apply, each as {id, name, items}, in table order without repeats
     */
    static List<Object[]> groupsFor(int age, String gender, Set<String> answers) {
        Map<Integer, Object[]> groups = new LinkedHashMap<>();
        for (Object[] rule : RULES) {
            boolean applies = (rule[2] == null || rule[2].equals(gender)) && age >= (Integer) rule[3];
            if (applies && rule[4] != null) {
                applies = false;
                for (String answer : (String[]) rule[4]) {
                    applies |= answers.contains(answer);
                }
            }
            if (applies && !groups.containsKey(rule[0])) {
                groups.put((Integer) rule[0], new Object[]{rule[0], rule[1], rule[5]});
            }
        }
        return new ArrayList<>(groups.values());
    }
}
