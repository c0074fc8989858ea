// Stand-in for the assignment script read by the assignment page.
var objAssignmentData = {"itemID":"g6_asg101","itemSubType":"paragraph","prompt":"Write a paragraph about the story."};
